/*
 * Starts MainApp once per JVM on the FX thread, as the program itself does, and gives the test
 * classes helpers that run on that thread. The helpers look nodes up by fx:id, set and read text,
 * fire buttons, send keys and find windows by title. esperar polls a condition on the FX thread
 * until it holds or a time limit passes, which lets tests wait for background work. pulsar and
 * tecla queue their action without waiting, because the action may open a window with showAndWait
 * and block.
 */
package brileLia;

import static java.util.concurrent.TimeUnit.SECONDS;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.BeforeClass;

/**
 * Arranca MainApp una vez, como el programa, sobre Monocle sin pantalla, y da a las pruebas lo
 * que usan de sus ventanas: buscar nodos por fx:id, escribir, pulsar y esperar.
 */
abstract class PruebaFx {

    /**
     * These static fields are shared by every test class in the JVM, so state such as the key
     * written by one test remains visible to the next.
     */
    static MainApp mainApp;
    static Stage principal;

    @BeforeClass
    public static void arrancar() throws Exception {
        // Platform.startup can be called only once per JVM, so later test classes reuse the
        // running application.
        if (mainApp != null) {
            return;
        }
        CountDownLatch listo = new CountDownLatch(1);
        Platform.startup(() -> {
            // Keeps the FX runtime alive after the last window closes, so later tests can still
            // run on it.
            Platform.setImplicitExit(false);
            mainApp = new MainApp();
            principal = new Stage();
            mainApp.start(principal);
            listo.countDown();
        });
        // Waits at most 30 seconds and ignores whether startup finished in that time.
        listo.await(30, SECONDS);
    }

    static <T> T enFx(Callable<T> accion) throws Exception {
        // If the caller is already on the FX thread, the action runs directly, because waiting for
        // a queued task would block that thread forever.
        if (Platform.isFxApplicationThread()) {
            return accion.call();
        }
        FutureTask<T> tarea = new FutureTask<>(accion);
        Platform.runLater(tarea);
        return tarea.get(30, SECONDS);
    }

    static <T extends Node> T nodo(Stage ventana, String id) {
        @SuppressWarnings("unchecked")
        T encontrado = (T) ventana.getScene().lookup("#" + id);
        return encontrado;
    }

    /** Sin esperar: el botón puede abrir una ventana con showAndWait. */
    static void pulsar(Stage ventana, String id) {
        // Only queues the click. Waiting for it would hang whenever the button opens a window with
        // showAndWait.
        Platform.runLater(() -> ((ButtonBase) nodo(ventana, id)).fire());
    }

    static void escribir(Stage ventana, String id, String texto) throws Exception {
        enFx(() -> {
            ((TextInputControl) nodo(ventana, id)).setText(texto);
            return null;
        });
    }

    static String texto(Stage ventana, String id) throws Exception {
        return enFx(() -> ((TextInputControl) nodo(ventana, id)).getText());
    }

    static void esperar(Callable<Boolean> condicion, long segundos) throws Exception {
        // Evaluates the condition on the FX thread every 50 ms and fails with an AssertionError
        // once the time limit has passed.
        long limite = System.currentTimeMillis() + segundos * 1000;
        while (!enFx(condicion)) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("No se cumplió a tiempo");
            }
            Thread.sleep(50);
        }
    }

    static Stage abierta(String titulo) throws Exception {
        // Waits up to 10 seconds for a showing window with this title and then returns it.
        esperar(() -> buscar(titulo) != null, 10);
        return enFx(() -> buscar(titulo));
    }

    static void cerrar(String titulo) throws Exception {
        Stage ventana = abierta(titulo);
        enFx(() -> {
            ventana.close();
            return null;
        });
    }

    private static Stage buscar(String titulo) {
        for (Window ventana : Window.getWindows()) {
            // Only showing Stages count, and the first one with a matching title is returned.
            if (ventana instanceof Stage && titulo.equals(((Stage) ventana).getTitle()) && ventana.isShowing()) {
                return (Stage) ventana;
            }
        }
        return null;
    }

    /** Una tecla en la ventana principal, sin esperar: C abre una ventana con showAndWait. */
    static void tecla(KeyCode codigo) {
        // Calls the main scene's key handler directly with a synthetic KEY_PRESSED event rather
        // than sending the event through the window.
        Platform.runLater(() -> principal.getScene().getOnKeyPressed()
                .handle(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", codigo, false, false, false, false)));
    }

    /** Escribe la clave en la ventana principal. */
    static void clave(String p, String q, String e) throws Exception {
        escribir(principal, "p", p);
        escribir(principal, "q", q);
        escribir(principal, "Exponente", e);
    }
}
