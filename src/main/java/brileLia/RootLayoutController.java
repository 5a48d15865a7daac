/*
 * Handles the menu of the root layout. The close item ends the JVM, the about item shows a
 * blocking dialog with the project credits, and the user manual item opens a PDF from the working
 * directory in the desktop's default viewer on a separate thread.
 */
package brileLia;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.VBoxBuilder;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class RootLayoutController {
    // Reference to the main application
    private MainApp mainApp;

    @FXML
    private MenuItem cerrar;
    @FXML
    private MenuItem acercade;
    @FXML
    private MenuItem manualusuario;
    @FXML
    private MenuItem Guardar;
    
     /**
     * Is called by the main application to give a reference back to itself.
     *
     * @param mainApp
     */
    public void setMainApp(MainApp mainApp) {
        // Stores the main application so these handlers can reach the shared state and windows.
        this.mainApp = mainApp;
    }

    /**
     * Closes the application.
     */
    @FXML
    private void handleClose() {
        // Ends the whole JVM at once, which closes every open window without running their close
        // handlers.
        System.exit(0);
    }
    
     /**
      * Shows only mensaje; the stage title is fixed, and the window blocks until Aceptar is
      * pressed.
      */
     public void showDialog(String titulo, String mensaje) {
        Stage dialogStage = new Stage();
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.setTitle("brileLia. Acerca de.");
        Button okButton = new Button("Aceptar");

        okButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                dialogStage.close();
            }
        });

        Text texto = new Text(mensaje);
        
        final Scene dialogScene = new Scene(VBoxBuilder.create()
                .children(texto, okButton)
                .alignment(Pos.CENTER).padding(new Insets(5)).build());
        
        
        dialogStage.setScene(dialogScene);
        dialogStage.showAndWait();
    }
    @FXML
    private void handleAcercaDe() {
        String MensajeAcercaDe = "Proyecto final de grado realizado por Autor Ejemplo\n"
                + "Correo electr\u00f3nico: autor@correo.example\n"
                + "Tutor: Tutor Ejemplo\n"
                + "A\u00f1o 2014";

        showDialog("BrileLia\n", MensajeAcercaDe);
    }
    
    @FXML
    private void handleManualUsuario() {
        // Desktop.open waits for the GTK lock that the JavaFX thread holds while it handles this
        // event, so the viewer is opened from a daemon thread of its own.
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The path is built from the directory the program was launched from, so the
                    // PDF must sit there for the viewer to find it.
                    String path = System.getProperty("user.dir")+"/ManualDeUsuario.pdf";
                    File file = new File(path);

                    Desktop.getDesktop().open(file);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // A daemon thread does not keep the JVM running if the application exits while the viewer
        // is still opening.
        hilo.setDaemon(true);
        hilo.start();
    }
    
    
}
