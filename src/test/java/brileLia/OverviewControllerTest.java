/*
 * Tests the main window end to end on the shared FX runtime. It checks the menus, generating a key
 * with the G key, accepting a known key and listing its rings, rejection and warning paths, the
 * About box, and the reset done by NuevaPrueba. Rows are copied on the FX thread before they are
 * checked, because the ring listing fills the table from runLater.
 */
package brileLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.List;

import javafx.scene.control.MenuBar;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;

import org.junit.Test;

public class OverviewControllerTest extends PruebaFx {

    private static List<TablaAnillo> filas() throws Exception {
        // Copies the rows on the FX thread, so the list cannot change while the test reads it.
        return enFx(() -> List.copyOf(PruebaFx.<TableView<TablaAnillo>>nodo(principal, "tablaAnillos").getItems()));
    }

    @Test
    public void arrancaConMenuYLaTeclaGGeneraUnaClaveValida() throws Exception {
        assertEquals("BrileLia", principal.getTitle());
        MenuBar menu = (MenuBar) ((BorderPane) principal.getScene().getRoot()).getTop();
        assertEquals("Archivo", menu.getMenus().get(0).getText());
        assertEquals("Ayuda", menu.getMenus().get(1).getText());

        tecla(KeyCode.G);
        esperar(() -> !texto(principal, "Modulo").isEmpty(), 10);
        esperar(() -> !filas().isEmpty(), 30);
        BigInteger p = new BigInteger(texto(principal, "p"));
        BigInteger q = new BigInteger(texto(principal, "q"));
        BigInteger e = new BigInteger(texto(principal, "Exponente"));
        BigInteger fi = p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE));
        assertTrue(p.isProbablePrime(50) && q.isProbablePrime(50) && !p.equals(q));
        // Generated primes always have 10 bits.
        assertEquals(10, p.bitLength());
        assertTrue(e.compareTo(BigInteger.ONE) > 0 && e.compareTo(fi) < 0 && e.gcd(fi).equals(BigInteger.ONE));
        // Each row gives the number of rings times their length. Every value 0..n-1 falls in
        // exactly one ring, so the products add up to n.
        long cubiertos = 0;
        for (TablaAnillo fila : filas()) {
            cubiertos += Long.parseLong(fila.getFirstName()) * Long.parseLong(fila.getLastName());
        }
        assertEquals(p.multiply(q), BigInteger.valueOf(cubiertos));
        assertEquals(p.multiply(q), mainApp.getModulo());
    }

    @Test
    public void aceptarGuardaLaClaveYListaSusAnillos() throws Exception {
        clave("61", "53", "17");
        pulsar(principal, "Aceptar");
        esperar(() -> filas().size() == 5, 10);
        assertEquals("3.233", texto(principal, "Modulo"));
        assertEquals(BigInteger.valueOf(3233), mainApp.getModulo());
        assertEquals(BigInteger.valueOf(17), mainApp.getClavePublica());
        assertEquals(BigInteger.valueOf(61), mainApp.getP());
        assertEquals(BigInteger.valueOf(53), mainApp.getQ());
        // The rows are ordered by ring length: 25 rings of length 1 up to 192 of length 12.
        // Together they cover 25+40+240+624+2304 = 3233 values.
        String[][] esperadas = {{"25", "1"}, {"20", "2"}, {"60", "4"}, {"104", "6"}, {"192", "12"}};
        List<TablaAnillo> filas = filas();
        for (int i = 0; i < esperadas.length; i++) {
            assertEquals(esperadas[i][0], filas.get(i).getFirstName());
            assertEquals(esperadas[i][1], filas.get(i).getLastName());
        }
        // 192 rings of length 12 hold 2304 of the 3233 values. The comma is the locale's decimal
        // separator.
        assertEquals("0,712650788741", filas.get(4).getEmail());
    }

    @Test
    public void unaClaveErroneaDaErrorYUnaDudosaAdvierte() throws Exception {
        // Clearing Modulo first shows that a rejected key never writes n.
        escribir(principal, "Modulo", "");
        // Each key fails a different check: e=16 shares 16 with fi=3120, q is empty, q is not a
        // number, p is not above 1, and e=3120 is not below fi.
        for (String[] mala : new String[][] {{"61", "53", "16"}, {"61", "", "17"}, {"61", "5x", "17"}, {"1", "53", "17"},
                {"61", "53", "3120"}}) {
            clave(mala[0], mala[1], mala[2]);
            pulsar(principal, "Aceptar");
            cerrar("Error");
            assertEquals("", texto(principal, "Modulo"));
        }

        // p no primo: se advierte y sigue
        clave("60", "53", "17");
        pulsar(principal, "Aceptar");
        cerrar("Advertencia");
        esperar(() -> "3.180".equals(texto(principal, "Modulo")) && !filas().isEmpty(), 10);

        // módulo de 2^32 o más: no se listan sus anillos
        clave("2147483647", "2147483629", "65537");
        pulsar(principal, "Aceptar");
        cerrar("Advertencia");
        assertEquals("4.611.685.975.477.714.963", texto(principal, "Modulo"));
        Thread.sleep(300);
        assertTrue(filas().isEmpty());
    }

    @Test
    public void acercaDeMuestraSuCaja() throws Exception {
        MenuBar menu = (MenuBar) ((BorderPane) principal.getScene().getRoot()).getTop();
        // The second item of the Ayuda menu opens the About box.
        javafx.application.Platform.runLater(() -> menu.getMenus().get(1).getItems().get(1).fire());
        assertNotNull(abierta("brileLia. Acerca de."));
        cerrar("brileLia. Acerca de.");
    }

    @Test
    public void nuevaPruebaCierraLasVentanasYBorraLaClave() throws Exception {
        clave("61", "53", "17");
        pulsar(principal, "Aceptar");
        esperar(() -> filas().size() == 5, 10);
        pulsar(principal, "Ciclico");
        javafx.stage.Stage ciclico = abierta("Ataque ciclico");
        pulsar(principal, "Factorizacion");
        javafx.stage.Stage factorizacion = abierta("Factorizacion");

        pulsar(principal, "NuevaPrueba");
        // NuevaPrueba closes both secondary windows and empties every key field and the table.
        esperar(() -> !ciclico.isShowing() && !factorizacion.isShowing(), 5);
        for (String campo : new String[] {"p", "q", "Exponente", "Modulo"}) {
            assertEquals("", texto(principal, campo));
        }
        assertTrue(filas().isEmpty());
    }
}
