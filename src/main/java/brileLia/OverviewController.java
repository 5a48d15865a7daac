/*
 * Drives the main window, which validates an RSA-style key (p, q, e) and counts the rings of x ->
 * x^e mod n. It reads the three text fields, writes p, q, n and e into the shared MainApp, and
 * only then opens the cyclic-attack or factoring windows, so those windows read the key the user
 * last accepted. Listing the rings runs on a daemon thread, which hands its finished table back to
 * the FX thread. setMainApp must be called before any handler runs, because every handler uses
 * mainApp.
 */
package brileLia;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

/**
 * Controller for the main window: it reads the key (p, q, e), stores it in MainApp, lists the
 * rings of x -> x^e mod n and opens the other windows.
 */
public class OverviewController {

    /**
     * Holds the shared key state and the dialogs. It is null until setMainApp is called.
     */
    private MainApp mainApp;

    @FXML
    private AnchorPane anchor;
    @FXML
    private TextField p;
    @FXML
    private TextField q;
    @FXML
    private TextField Exponente;
    @FXML
    private TextField Modulo;
    @FXML
    private TableView<TablaAnillo> tablaAnillos;

    /**
     * Groups the digits of n using the default locale's separator; the tests show 3233 as "3.233".
     * dfProb prints a probability with up to 12 decimals.
     */
    final DecimalFormat df2 = new DecimalFormat("###,###");
    final DecimalFormat dfProb = new DecimalFormat("#.############");

    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;
    }

    /**
     * Each shortcut runs the same handler as its button, so keyboard and mouse behave the same
     * way.
     */
    public void ShortcutG() throws IOException {
        handleGenerar();
    }

    public void ShortcutC() throws IOException {
        handleCiclico();
    }

    public void ShortcutA() throws IOException {
        handleAceptar();
    }

    @FXML
    public void Unfocus() throws IOException {
        // Moves focus to the background pane so that no text field keeps it.
        anchor.requestFocus();
    }

    /**
     * Lee p, q y e; si son validos guarda p, q, n y e en MainApp y muestra n.
     */
    private boolean leerClave() {
        BigInteger numP, numQ, numE;
        try {
            // Removes every dot first, so a number typed or shown grouped, such as "3.233", parses
            // as 3233. Empty or non-digit text throws and is reported as an error.
            numP = new BigInteger(p.getText().replaceAll("[.]", ""));
            numQ = new BigInteger(q.getText().replaceAll("[.]", ""));
            numE = new BigInteger(Exponente.getText().replaceAll("[.]", ""));
        } catch (NumberFormatException nfe) {
            mainApp.showDialog("p, q y e deben ser números enteros");
            return false;
        }
        // All three values must exceed 1. For example, p = 1 fails here before fi would become 0.
        if (numP.compareTo(BigInteger.ONE) <= 0 || numQ.compareTo(BigInteger.ONE) <= 0
                || numE.compareTo(BigInteger.ONE) <= 0) {
            mainApp.showDialog("p, q y e deben ser mayores que 1");
            return false;
        }
        BigInteger fi = numP.subtract(BigInteger.ONE).multiply(numQ.subtract(BigInteger.ONE));
        // e must be below fi = (p-1)(q-1) and coprime to it. With p=61 and q=53, fi is 3120: e=17
        // passes, e=16 fails with gcd 16, and e=3120 fails because it is not below fi.
        if (numE.compareTo(fi) >= 0 || !numE.gcd(fi).equals(BigInteger.ONE)) {
            mainApp.showDialog("e debe ser menor que (p-1)(q-1) y primo con él");
            return false;
        }
        // A composite p or q only raises a warning and the key is still stored. For example, p=60
        // gives n=3180.
        if (!numP.isProbablePrime(50) || !numQ.isProbablePrime(50)) {
            mainApp.showAdvertencia("p o q no es primo");
        }
        BigInteger n = numP.multiply(numQ);
        mainApp.setP(numP);
        mainApp.setQ(numQ);
        mainApp.setModulo(n);
        mainApp.setClavePublica(numE);
        // Nothing reaches MainApp unless every check above passed, so a rejected key leaves the
        // previous key stored and the Modulo field unchanged.
        Modulo.setText(df2.format(n));
        return true;
    }

    @FXML
    private void handleAceptar() throws IOException {
        // Clears the table first, so that a rejected key or a modulus that is too large leaves no
        // stale rows.
        tablaAnillos.getItems().clear();
        if (!leerClave()) {
            return;
        }
        final BigInteger n = mainApp.getModulo();
        final BigInteger e = mainApp.getClavePublica();
        // Stops at n >= 2^32. Below that, n fits the long loop counter and the one-bit-per-value
        // marker set.
        if (n.bitLength() > 32) {
            mainApp.showAdvertencia("Los anillos de un módulo tan grande no se listan");
            return;
        }
        // Cada valor se marca al recorrerlo, asi ningun anillo se recorre dos veces
        Task<Void> anillosTask = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                final Map<Long, Long> anillosPorLongitud = new TreeMap<>();
                // Marks each value of 0..n-1 once it has been visited, so that the outer loop
                // starts a walk only from an unvisited value.
                LongBitSet marcados = new LongBitSet(n.longValue());
                for (long x = 0; x < n.longValue(); x++) {
                    if (marcados.get(x)) {
                        continue;
                    }
                    long longitud = 0;
                    long y = x;
                    // Follows x, x^e, x^(2e), ... until it reaches a marked value, which is either
                    // the start of the walk or a value visited in an earlier walk. longitud counts
                    // the steps taken.
                    do {
                        marcados.set(y);
                        // modPow keeps the products exact. y*y for y near 2^32 would overflow a
                        // long.
                        y = BigInteger.valueOf(y).modPow(e, n).longValue();
                        longitud++;
                    } while (!marcados.get(y));
                    // The TreeMap keeps lengths in ascending order, so the rows come out sorted by
                    // length. For example, with 61, 53, 17 the lengths are 1, 2, 4, 6, 12.
                    anillosPorLongitud.merge(longitud, 1L, Long::sum);
                }
                // The table may only be changed on the FX thread, so the finished map is handed
                // over with runLater.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<Long, Long> anillo : anillosPorLongitud.entrySet()) {
                            // Gives the share of the n values that lie in rings of this length.
                            // For example, 192 rings of length 12 cover 2304 of 3233 values, about
                            // 0.712650788741.
                            double probabilidad = (double) (anillo.getValue() * anillo.getKey()) / n.longValue();
                            tablaAnillos.getItems().add(new TablaAnillo("" + anillo.getValue(),
                                    "" + anillo.getKey(), dfProb.format(probabilidad)));
                        }
                    }
                });
                return null;
            }
        };
        Thread hilo = new Thread(anillosTask);
        // Makes the thread a daemon, so an unfinished listing does not keep the JVM alive when the
        // program ends.
        hilo.setDaemon(true);
        hilo.start();
    }

    @FXML
    private void handleGenerar() throws IOException {
        SecureRandom random = new SecureRandom();
        // Generates 10-bit primes between 512 and 1023, so n stays below 2^20 and its rings are
        // always listed.
        BigInteger numP = BigInteger.probablePrime(10, random);
        BigInteger numQ = BigInteger.probablePrime(10, random);
        while (numQ.equals(numP)) {
            numQ = BigInteger.probablePrime(10, random);
        }
        BigInteger fi = numP.subtract(BigInteger.ONE).multiply(numQ.subtract(BigInteger.ONE));
        // Draws e with as many bits as fi and redraws until 1 < e < fi and gcd(e, fi) = 1, which
        // are the same checks leerClave applies.
        BigInteger numE = new BigInteger(fi.bitLength(), random);
        while (numE.compareTo(BigInteger.ONE) <= 0 || numE.compareTo(fi) >= 0
                || !numE.gcd(fi).equals(BigInteger.ONE)) {
            numE = new BigInteger(fi.bitLength(), random);
        }
        p.setText("" + numP);
        q.setText("" + numQ);
        Exponente.setText("" + numE);
        // Goes through handleAceptar, so the generated key is validated, stored and listed in the
        // same way as a typed key.
        handleAceptar();
    }

    @FXML
    private void handleCiclico() throws IOException {
        if (leerClave()) {
            // Closes any open window of this kind before opening a new one, so the new window
            // shows the freshly read key.
            mainApp.cerrarSecondaryVentana();
            mainApp.showCiclico();
        }
    }

    @FXML
    private void handleFactorizacion() throws IOException {
        if (leerClave()) {
            mainApp.cerrarThirdVentana();
            mainApp.showFactorizacion();
        }
    }

    @FXML
    private void handleAnillos() throws IOException {
        // Opens the rings window without reading or checking the key.
        mainApp.showAnillos();
    }

    @FXML
    private void handleNuevaPrueba() throws IOException {
        // Closes both secondary windows and empties the fields and the table. It leaves the key
        // stored in MainApp untouched.
        mainApp.cerrarSecondaryVentana();
        mainApp.cerrarThirdVentana();
        p.clear();
        q.clear();
        Exponente.clear();
        Modulo.clear();
        tablaAnillos.getItems().clear();
    }
}
