/*
 * Tests the factoring window through the UI with the key 61, 53, 17 and a 65-bit modulus. The
 * tests write 2y, or derive it from a ring length, and then try one base, random bases, or every
 * base with Parar and Continuar. They check the text output and the counters of tried and valid
 * bases.
 */
package brileLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.Test;

public class FactorizacionControllerTest extends PruebaFx {

    private static Stage abrir() throws Exception {
        clave("61", "53", "17");
        pulsar(principal, "Factorizacion");
        return abierta("Factorizacion");
    }

    /** 2y de la clave 61, 53, 17 con un anillo de longitud 12. */
    private static Stage abrirCon2y() throws Exception {
        Stage ventana = abrir();
        // Writing 2y directly skips the gen2y step in tests that do not exercise it.
        escribir(ventana, "exponentedosy", "18206944913430");
        return ventana;
    }

    @Test
    public void abreConLaClaveCalcula2yYCierraLaAnterior() throws Exception {
        Stage ventana = abrir();
        assertEquals("3.233", texto(ventana, "Modulo"));
        assertEquals("17", texto(ventana, "Exponente"));
        escribir(ventana, "longanillo", "12");
        pulsar(ventana, "gen2y");
        esperar(() -> "18206944913430".equals(texto(ventana, "exponentedosy")), 10);
        // gen2y reports how many times the value was halved.
        assertTrue(texto(ventana, "Salida").startsWith("Veces dividido por dos:  6\n"));

        pulsar(principal, "Factorizacion");
        esperar(() -> !ventana.isShowing(), 5);
    }

    @Test
    public void unaBaseValidaDaSuFactorYLaBase1Ninguno() throws Exception {
        Stage ventana = abrirCon2y();
        escribir(ventana, "Valora", "3");
        pulsar(ventana, "Generar");
        esperar(() -> texto(ventana, "Salida").endsWith("a válidos 1\n"), 10);
        // Base 3 reveals the factor 61. Base 1 yields no factor, and the valid count stays at 0.
        assertEquals("Para a : 3\n3(61) \na válidos 1\n", texto(ventana, "Salida"));

        escribir(ventana, "Valora", "1");
        pulsar(ventana, "Generar");
        esperar(() -> texto(ventana, "Salida").endsWith("a válidos 0\n"), 10);
        assertEquals("Para a : 1\n\na válidos 0\n", texto(ventana, "Salida"));
    }

    @Test
    public void aleatoriosParaEnUnaBaseQueFactorizaAunqueSeAgrupeConComas() throws Exception {
        Locale antes = Locale.getDefault();
        // Switching to the US locale makes the modulus display with commas. The finally block
        // restores the locale because the JVM and the FX runtime are shared by every test class.
        Locale.setDefault(Locale.US);
        try {
            Stage ventana = abrirCon2y();
            assertEquals("3,233", texto(ventana, "Modulo"));
            pulsar(ventana, "Aleatorios");
            esperar(() -> texto(ventana, "Salida").startsWith("Valor a correcto"), 10);
            // The output must start with the first base that succeeded and name 61 or 53 as the
            // factor.
            assertTrue(texto(ventana, "Salida").matches("(?s)Valor a correcto: \n\\d+\\(Factorización=(61|53)\\)\\.   (61|53) es p o q\n.*"));
            assertEquals("1", texto(ventana, "avalidos"));
            assertTrue(Long.parseLong(texto(ventana, "aprobados")) >= 1);
        } finally {
            Locale.setDefault(antes);
        }
    }

    /** n = p q tiene 65 bits y 2y = p - 1: toda base que no sea 1 da el factor p. */
    @Test
    public void unModuloDeMasDe64BitsSeFactorizaConUnaBaseAleatoriasYTodas() throws Exception {
        clave("10000000019", "3228180229", "65537");
        pulsar(principal, "Factorizacion");
        Stage ventana = abierta("Factorizacion");
        escribir(ventana, "exponentedosy", "10000000018");
        escribir(ventana, "Valora", "2");
        pulsar(ventana, "Generar");
        esperar(() -> texto(ventana, "Salida").endsWith("a válidos 1\n"), 10);

        pulsar(ventana, "Aleatorios");
        esperar(() -> texto(ventana, "Salida").startsWith("Valor a correcto"), 10);
        assertTrue(texto(ventana, "Salida").contains("(Factorización=10000000019)"));

        pulsar(ventana, "GenerarTodos");
        esperar(() -> !texto(ventana, "aprobados").isEmpty(), 10);
        pulsar(ventana, "Parar");
        // Once stopped, the all-bases run lists bases 2 and 3 first, and both give p.
        esperar(() -> texto(ventana, "Salida").startsWith("Valores a correctos: \n2(10000000019) 3(10000000019) "), 10);
    }

    @Test
    public void todasLasBasesYPararContinuarSigueDondeParo() throws Exception {
        Stage ventana = abrirCon2y();
        pulsar(ventana, "GenerarTodos");
        // For n = 3233 a complete run tries 3232 bases, of which 1616 are valid.
        esperar(() -> "1616".equals(texto(ventana, "avalidos")), 20);
        assertEquals("3232", texto(ventana, "aprobados"));
        assertTrue(texto(ventana, "Salida").endsWith("a válidos 1616\n"));

        // Firing GenerarTodos and Parar in the same FX task stops the run before it can finish.
        Platform.runLater(() -> {
            ((Button) nodo(ventana, "GenerarTodos")).fire();
            ((Button) nodo(ventana, "Parar")).fire();
        });
        esperar(() -> !((Button) nodo(ventana, "Continuar")).isDisabled()
                && texto(ventana, "Salida").startsWith("Valores a correctos"), 10);
        assertTrue(Long.parseLong(texto(ventana, "aprobados")) < 3232);

        // After Continuar the totals reach the same 3232 and 1616 as an uninterrupted run, so the
        // stopped run is resumed rather than restarted. Continuar is disabled once the run
        // completes.
        pulsar(ventana, "Continuar");
        esperar(() -> "3232".equals(texto(ventana, "aprobados")), 20);
        assertEquals("1616", texto(ventana, "avalidos"));
        assertTrue(texto(ventana, "Salida").endsWith("a válidos 1616\n"));
        assertTrue(enFx(() -> nodo(ventana, "Continuar").isDisabled()));
    }
}
