/*
 * Tests the cyclic-attack window by working the real UI through the PruebaFx helpers. Each test
 * writes a key into the main window, opens the window with the C key and then fills in fields,
 * presses buttons and polls the displayed text. The tests cover a full search, a search bounded by
 * a cycle count, Cancel and Continue, the backup file written during a long run, rejected input,
 * clearing the fields and closing the window.
 */
package brileLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.Test;

public class CiclicowindowControllerTest extends PruebaFx {

    /**
     * The backup file is relative to the working directory. The tests delete it before and after
     * use so that an existence check sees only a newly written copy.
     */
    private static final File COPIA = new File("CopiaSeguridadCiclico.txt");

    /**
     * Sends C through the main scene's key handler and waits for the window titled "Ataque
     * ciclico".
     */
    private static Stage abrirConClave(String p, String q, String e) throws Exception {
        clave(p, q, e);
        tecla(KeyCode.C);
        return abierta("Ataque ciclico");
    }

    private static void comenzar(Stage ventana, String claro) throws Exception {
        escribir(ventana, "claro", claro);
        pulsar(ventana, "Comenzar");
    }

    @Test
    public void abreConLaClaveGeneraUnClaroYCierraLaAnterior() throws Exception {
        Stage ventana = abrirConClave("61", "53", "17");
        assertEquals("3.233", texto(ventana, "Modulo"));
        assertEquals("17", texto(ventana, "Exponente"));
        pulsar(ventana, "Generar");
        // Generar fills the plaintext field, and the test waits until it appears before reading
        // it.
        esperar(() -> !texto(ventana, "claro").isEmpty(), 5);
        long claro = Long.parseLong(texto(ventana, "claro").replace(".", ""));
        // The generated plaintext lies strictly between 1 and n = 3233.
        assertTrue(claro > 1 && claro < 3233);

        // Pressing Ciclico again closes the first window and opens a new one, which the next line
        // closes.
        pulsar(principal, "Ciclico");
        esperar(() -> !ventana.isShowing(), 5);
        pulsar(abierta("Ataque ciclico"), "cerrarventana");
    }

    @Test
    public void cifraHastaElFinalYAcotadoSigueConContinuar() throws Exception {
        Stage ventana = abrirConClave("61", "53", "17");
        comenzar(ventana, "65");
        // For the key 61, 53, 17, repeatedly encrypting 65 gives 65 back after 12 rounds. This
        // matches the ring of length 12 listed by the main window.
        esperar(() -> texto(ventana, "Listacifrados").endsWith("Encontrado en vuelta 12"), 10);
        assertEquals("65", texto(ventana, "claro2"));
        assertEquals("2.790", texto(ventana, "cifrado"));
        assertEquals("12", texto(ventana, "cifradosrealizados"));
        assertFalse(texto(ventana, "cifsegundo").isEmpty());
        assertTrue(texto(ventana, "porcentajemodulo").endsWith("%"));

        // Unticking "hastaelfinal" limits the search to numciclos rounds. After 5 rounds the
        // search gives up with "No encontrado".
        pulsar(ventana, "hastaelfinal");
        escribir(ventana, "numciclos", "5");
        comenzar(ventana, "65");
        esperar(() -> "No encontrado".equals(texto(ventana, "claro2")), 10);
        assertTrue(texto(ventana, "Listacifrados").endsWith("C5= 405\nNo encontrado\n"));

        // Continuar resumes after round 5 rather than starting again: it still reports round 12 as
        // the total.
        pulsar(ventana, "Continuar");
        esperar(() -> texto(ventana, "Listacifrados").endsWith("Encontrado en vuelta 12"), 10);
        assertEquals("65", texto(ventana, "claro2"));
        assertEquals("12", texto(ventana, "cifradosrealizados"));
        pulsar(ventana, "cerrarventana");
    }

    @Test
    public void cancelarParaContinuarSigueYLaCopiaSeGuardaCada30Segundos() throws Exception {
        COPIA.delete();
        // These primes make n far above 2^32, so the search runs long enough to produce progress
        // lines, a backup and a cancel.
        Stage ventana = abrirConClave("2147483647", "2147483629", "65537");
        comenzar(ventana, "12345");
        // la lista crece durante el cálculo cada 100.000 cifrados
        esperar(() -> texto(ventana, "Listacifrados").contains("C100.000= "), 20);
        assertEquals("", texto(ventana, "claro2"));

        esperar(() -> COPIA.exists(), 40);
        // Waits briefly so that the file is read after it has been written out in full.
        Thread.sleep(200);
        List<String> copia = Files.readAllLines(COPIA.toPath());
        assertEquals("noterminado", copia.get(0));
        assertEquals("4.611.685.975.477.714.963", copia.get(8));
        assertEquals("12345", copia.get(10));
        // Deleting the file lets the later existence check detect the copy written by the
        // continued task.
        assertTrue(COPIA.delete());

        pulsar(ventana, "Cancelar");
        esperar(() -> texto(ventana, "claro2").startsWith("Parado en vuelta "), 10);
        // Keeps the round reached at the first stop, with its grouping dots, to compare it with
        // the second stop.
        String parado = texto(ventana, "claro2").substring("Parado en vuelta ".length());
        assertTrue(texto(ventana, "tiempo").endsWith("seg."));
        assertTrue(texto(ventana, "Listacifrados").contains("C" + parado + "= "));

        pulsar(ventana, "Continuar");
        esperar(() -> texto(ventana, "claro2").isEmpty(), 5);
        // la tarea continuada vuelve a guardar la copia
        esperar(() -> COPIA.exists(), 70);
        pulsar(ventana, "Cancelar");
        esperar(() -> texto(ventana, "claro2").startsWith("Parado en vuelta "), 10);
        long segunda = Long.parseLong(texto(ventana, "claro2").substring("Parado en vuelta ".length()).replace(".", ""));
        // The second stop comes at a later round, which shows that Continuar carried on from the
        // first stop.
        assertTrue(segunda > Long.parseLong(parado.replace(".", "")));
        COPIA.delete();
        pulsar(ventana, "cerrarventana");
    }

    @Test
    public void datosErroneosDanErrorYLimpiarYCerrarVentana() throws Exception {
        Stage ventana = abrirConClave("61", "53", "17");
        // The values 1 and n are rejected, and so is "3.300". Each produces an Error dialog that
        // is closed before the next attempt.
        for (String claro : new String[] {"1", "3233", "3.300"}) {
            comenzar(ventana, claro);
            cerrar("Error");
        }
        comenzar(ventana, "65");
        esperar(() -> "65".equals(texto(ventana, "claro2")), 10);
        pulsar(ventana, "limpiardatos");
        esperar(() -> texto(ventana, "claro2").isEmpty(), 5);
        for (String campo : new String[] {"claro", "Listacifrados", "cifrado", "tiempo", "cifsegundo",
                "cifradosrealizados", "porcentajemodulo"}) {
            assertEquals(campo, "", texto(ventana, campo));
        }

        pulsar(ventana, "hastaelfinal");
        // A cycle limit of 0 is rejected before any encryption, so the list stays empty.
        escribir(ventana, "numciclos", "0");
        comenzar(ventana, "65");
        cerrar("Error");
        assertEquals("", texto(ventana, "Listacifrados"));
        pulsar(ventana, "cerrarventana");
        esperar(() -> !ventana.isShowing(), 5);
    }

    @Test
    public void anillosAbreLaVentanaSinClave() throws Exception {
        // The rings window opens even though no key was accepted, and its Modulo field is empty.
        pulsar(principal, "Anillos");
        Stage ventana = abierta("Anillos");
        assertEquals("", texto(ventana, "Modulo"));
        pulsar(ventana, "cerrarventana");
        esperar(() -> !ventana.isShowing(), 5);
    }
}
