/*
 * Starts the JavaFX application and manages its windows and the RSA values they share. start loads
 * RootLayout.fxml into the primary stage, then showOverview places Overview.fxml in its center and
 * sends the G, C and A keys to the overview controller's shortcuts. Other controllers store the
 * modulus, public key, p and q through the setters, and showCiclico and showFactorizacion pass
 * those values to the new window's controller as they open it. Each secondary window opens with
 * showAndWait, so the call that opens it returns only after the window closes.
 */
package brileLia;

import java.io.IOException;
import java.math.BigInteger;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBoxBuilder;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class MainApp extends Application {

    /**
     * Kept so that showAnillos can make the primary window the owner of the rings window.
     */
    private Stage primaryStage;
    /**
     * showOverview places the overview in the center of this layout, so start must load it before
     * calling showOverview.
     */
    private BorderPane rootLayout;
    /**
     * Returns the rings stage most recently created by showAnillos, or null if none has been
     * opened yet.
     */
    public Stage getSecondaryStage() {
        return secondaryStage;
    }
    private Stage secondaryStage;
    
    /**
     * showCiclico sets this before it creates ciclicoStage, and cerrarSecondaryVentana checks it
     * so that it does not call close on a stage that was never created.
     */
    boolean secondaryExiste = false;//Usar variables por si queremos cambiar de ventana secundaria a tercera
    boolean thirdExiste = false;//o viceversa sin cerrarla
    
    /**
     * A new stage replaces this one each time showCiclico runs, so closing through this field
     * reaches only the latest cyclic window.
     */
    Stage ciclicoStage;
    Stage factorizacionStage;
    
    //Guardamos los parametros RSA que pueden ser usados
    //en las otras ventanas
    private BigInteger modulo= BigInteger.ZERO;
    /**
     * All four values start at zero; the cyclic and factorization windows receive whatever values
     * are stored at the moment they open, so the setters must run first.
     */
    private BigInteger clavepublica = BigInteger.ZERO;
    private BigInteger p= BigInteger.ZERO;
    private BigInteger q = BigInteger.ZERO;
    //Setter modulo
    public void setModulo(BigInteger modulo){
        this.modulo = modulo;
    }
    //Setter clave publica
    public void setClavePublica(BigInteger clavepublica){
        this.clavepublica = clavepublica;
    }
    //Setter P
    public void setP(BigInteger p){
        this.p = p;
    }
    //Setter Q
    public void setQ(BigInteger q){
        this.q = q;
    }
    //Getter P
    public BigInteger getP(){
        return p;
    }
    //Getter Q
    public BigInteger getQ(){
        return q;
    }
    //Getter Modulo
    public BigInteger getModulo(){
        return modulo;
    }
    //Getter Clave Publica
    public BigInteger getClavePublica(){
        return clavepublica;
    }
    
    @Override
    public void start(Stage primaryStage) {
        this.primaryStage = primaryStage;
        this.primaryStage.setTitle("BrileLia");
        try {
            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("RootLayout.fxml"));
            // The layout must be loaded before the Scene is built, because the Scene takes it as
            // its root.
            rootLayout = loader.load();

            Scene scene = new Scene(rootLayout);

            primaryStage.setScene(scene);
          
            primaryStage.show();
            // Runs after the scene exists because showOverview attaches its key handler to this
            // same scene.
            showOverview(scene);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag check guards against a null ciclicoStage when no cyclic window has been opened yet.
     */
    public void cerrarSecondaryVentana() throws IOException{//Cerrar la ventana secundaria al pinchar nueva prueba en la primera
        if(secondaryExiste==true){                         //o al abrir la nueva por atajo de teclado
        ciclicoStage.close();}
    }
    
    /**
     * Same guard as cerrarSecondaryVentana, applied to the factorization stage and its own flag.
     */
    public void cerrarThirdVentana() throws IOException{//Cerrar la ventana tercera al pinchar nueva prueba en la primera
        if(thirdExiste==true){                         //o al abrir la nueva por atajo de teclado
        factorizacionStage.close();}
    }
    
    public void showOverview(Scene scene) {
        try {
            // Load the fxml file and set into the center of the main layout
            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("Overview.fxml"));
            AnchorPane overview = loader.load();
            rootLayout.setCenter(overview);

            final OverviewController controller = loader.getController();

            // The handler is on the whole scene, so G, C or A pressed anywhere in the main window
            // runs the matching shortcut; an IOException is printed and the key is otherwise
            // ignored.
            scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    KeyCode key = event.getCode();
                    if (key == KeyCode.G) {
                        try {
                            controller.ShortcutG();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (key == KeyCode.C) {
                        try {
                            controller.ShortcutC();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if(key == KeyCode.A){
                        try {
                            controller.ShortcutA();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

            // Give the controller access to the main app.
            controller.setMainApp(this);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    //Caja de error para informar al usuario datos de entrada incorrectos
    public void showDialog(String mensaje) {
        // showAndWait below blocks the caller until Aceptar closes this stage, so the code that
        // reports an error resumes only after the user dismisses it.
        Stage dialogStage = new Stage();
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.setTitle("Error");
        Button okButton = new Button("Aceptar");

        okButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                dialogStage.close();
            }
        });

        // Builds a centered column with the message followed by a blank line, then the button,
        // with 5 pixels of padding.
        Scene dialogScene = new Scene(VBoxBuilder.create()
                .children(new Text(mensaje + "\n"), okButton)
                .alignment(Pos.CENTER).padding(new Insets(5)).build());
        dialogStage.setScene(dialogScene);
        dialogStage.showAndWait();
    }
    
    //Caja de advertencia
    
      public void showAdvertencia(String mensaje) {
        // Uses the same layout and blocking behaviour as showDialog; only the title differs.
        Stage dialogStage = new Stage();
        dialogStage.initModality(Modality.WINDOW_MODAL);
        dialogStage.setTitle("Advertencia");
        Button okButton = new Button("Aceptar");

        okButton.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                dialogStage.close();
            }
        });

        Scene dialogScene = new Scene(VBoxBuilder.create()
                .children(new Text(mensaje + "\n"), okButton)
                .alignment(Pos.CENTER).padding(new Insets(5)).build());
        dialogStage.setScene(dialogScene);
        dialogStage.showAndWait();
    }
    //Caja para mostrar el resultado del calculo con el metodo ciclico
    public void showCiclico(){
        // The flag is set before the stage is built, so cerrarSecondaryVentana may later call
        // close on it.
        secondaryExiste=true;
        try {
            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("Ciclicowindow.fxml"));
            final AnchorPane ciclicoLayout = loader.load();
            ciclicoStage = new Stage();
            ciclicoStage.setTitle("Ataque ciclico");
            ciclicoStage.initModality(Modality.WINDOW_MODAL);
            final Scene ciclicoScene = new Scene(ciclicoLayout);
            ciclicoStage.setScene(ciclicoScene);
            final CiclicowindowController controller = loader.getController();
            // Hands over the RSA values held at this moment; later calls to the setters do not
            // reach a window that is already open.
            controller.parametros(modulo, clavepublica, p, q);
             // In this window only the G key is routed to a controller shortcut.
             ciclicoScene.setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    KeyCode key = event.getCode();
                    if (key == KeyCode.G) {
                        try {
                            controller.ShortcutG();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                   
                }
            });
            controller.setMainApp(this);
            // Blocks here until the cyclic window is closed.
            ciclicoStage.showAndWait();
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    
    public void showFactorizacion(){
        // Follows the same steps as showCiclico, but adds no key handler.
        thirdExiste=true;
        try {
            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("Factorizacion.fxml"));
            final AnchorPane factorizacionLayout = loader.load();
            factorizacionStage = new Stage();
            factorizacionStage.setTitle("Factorizacion");
            factorizacionStage.initModality(Modality.WINDOW_MODAL);
            final Scene factorizacionScene = new Scene(factorizacionLayout);
            factorizacionStage.setScene(factorizacionScene);
            final FactorizacionController controller = loader.getController();
            controller.parametros(modulo, clavepublica, p, q);
            
            controller.setMainApp(this);
            factorizacionStage.showAndWait();
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }   
    }
    public void cerrarCiclico(){
    }
    
    public void showAnillos(){
        try {
            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("Anillos.fxml"));
            final AnchorPane anillosLayout = loader.load();
            // cerrarSecondaryVentana closes only ciclicoStage, never the rings window. It is
            // reachable only through getSecondaryStage.
            Stage anillosStage = new Stage();
            anillosStage.setTitle("Anillos");
            anillosStage.initModality(Modality.WINDOW_MODAL);
            // With the primary stage as owner, WINDOW_MODAL blocks input to the main window while
            // the rings window is open.
            anillosStage.initOwner(primaryStage);

            // Stored so that other code can reach the open rings window through getSecondaryStage.
            secondaryStage=anillosStage;//Guardamos la secondary stage para poder acceder a ella desde la primera
            
            final Scene anillosScene = new Scene(anillosLayout);
            anillosStage.setScene(anillosScene);
            // The controller created for Anillos.fxml is used as a CiclicowindowController so that
            // it can receive this MainApp.
            final CiclicowindowController controller = loader.getController();
            
            controller.setMainApp(this);
            anillosStage.showAndWait();
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public void testnumber(){
        // Concatenating with an empty string prints the modulus through its toString form.
        System.out.println("" + modulo);
    }

    public static void main(String[] args) {
        // launch creates the MainApp instance and calls start on the JavaFX application thread.
        launch(args);
    }
}
