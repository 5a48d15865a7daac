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
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * JavaFX entry point. It holds the RSA values (modulus, public key, p, q) that the windows it
 * opens read.
 */
public class MainApp extends Application {

    private Stage primaryStage;
    private BorderPane rootLayout;
    public Stage getSecondaryStage() {
        return secondaryStage;
    }
    private Stage secondaryStage;
    
    /**
     * Set when the cyclic or factorisation window is opened. cerrarSecondaryVentana and
     * cerrarThirdVentana check them so they don't call close on a stage never created.
     */
    boolean secondaryExiste = false;//Usar variables por si queremos cambiar de ventana secundaria a tercera
    boolean thirdExiste = false;//o viceversa sin cerrarla
    
    Stage dialogStage2;
    Stage dialogStage3;
    
    //Guardamos los parametros RSA que pueden ser usados
    //en las otras ventanas
    private BigInteger modulo= new BigInteger("0");
    private BigInteger clavepublica = new BigInteger("0");
    private BigInteger p= new BigInteger("0");
    private BigInteger q = new BigInteger("0");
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
            rootLayout = (BorderPane) loader.load();

            Scene scene = new Scene(rootLayout);

            Screen.getPrimary().getVisualBounds();

            primaryStage.setScene(scene);
          
            primaryStage.show();
            // Needs rootLayout loaded above, because the overview goes into its center. It also
            // installs the keyboard shortcuts on this scene.
            showOverview(scene);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void cerrarSecondaryVentana() throws IOException{//Cerrar la ventana secundaria al pinchar nueva prueba en la primera
        if(secondaryExiste==true){                         //o al abrir la nueva por atajo de teclado
        dialogStage2.close();}
    }
    
    public void cerrarThirdVentana() throws IOException{//Cerrar la ventana tercera al pinchar nueva prueba en la primera
        if(thirdExiste==true){                         //o al abrir la nueva por atajo de teclado
        dialogStage3.close();}
    }
    
    public void showOverview(Scene scene) {
        try {
            // Load the fxml file and set into the center of the main layout
            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("Overview.fxml"));
            AnchorPane overview = (AnchorPane) loader.load();
            rootLayout.setCenter(overview);

            final OverviewController controller = loader.getController();

            // Keys G, C and A go to the overview controller. handle cannot throw checked
            // exceptions, so IOException is printed here rather than propagated.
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
        // Error box with a single Aceptar button that closes it.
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

        Scene dialogScene = new Scene(VBoxBuilder.create()
                .children(new Text(mensaje + "\n"), okButton)
                .alignment(Pos.CENTER).padding(new Insets(5)).build());
        dialogStage.setScene(dialogScene);
        // showAndWait blocks the caller until the box is closed.
        dialogStage.showAndWait();
    }
    
    //Caja de advertencia
    
      public void showDialog2(String mensaje) {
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
        // Lets cerrarSecondaryVentana close this window later, from the main window or by
        // shortcut.
        secondaryExiste=true;
        try {
            FXMLLoader lo = new FXMLLoader(MainApp.class.getResource("Ciclicowindow.fxml"));
            final AnchorPane dialogLayout2 = (AnchorPane) lo.load();
            // Replaced on every call, so cerrarSecondaryVentana closes only the most recently
            // opened cyclic window.
            dialogStage2 = new Stage();
            dialogStage2.setTitle("Ataque ciclico");
            dialogStage2.initModality(Modality.WINDOW_MODAL);
            final Scene dialogScene2 = new Scene(dialogLayout2);
            dialogStage2.setScene(dialogScene2);
            final CiclicowindowController controller = lo.getController();
            // The controller gets the current RSA values before the window is shown. Later setter
            // calls do not reach an already open window.
            controller.parametros(modulo, clavepublica, p, q);
             // Only G is handled in this window. Other keys do nothing here.
             dialogScene2.setOnKeyPressed(new EventHandler<KeyEvent>() {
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
            // Blocks until the window closes. The try block ends only after that.
            dialogStage2.showAndWait();
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    
    public void showFactorizacion(){
        // Lets cerrarThirdVentana close this window later.
        thirdExiste=true;
        try {
            FXMLLoader lo = new FXMLLoader(MainApp.class.getResource("Factorizacion.fxml"));
            final AnchorPane dialogLayout2 = (AnchorPane) lo.load();
            dialogStage3 = new Stage();
            dialogStage3.setTitle("Factorizacion");
            dialogStage3.initModality(Modality.WINDOW_MODAL);
            final Scene dialogScene2 = new Scene(dialogLayout2);
            dialogStage3.setScene(dialogScene2);
            final FactorizacionController controller = lo.getController();
            controller.parametros(modulo, clavepublica, p, q);
            
            controller.setMainApp(this);
            dialogStage3.showAndWait();
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }   
    }
    public void cerrarCiclico(){
    }
    
    public void showAnillos(){
        try {
            FXMLLoader lo = new FXMLLoader(MainApp.class.getResource("Anillos.fxml"));
            final AnchorPane dialogLayout2 = (AnchorPane) lo.load();
            // This local shadows the dialogStage2 field, so cerrarSecondaryVentana never closes
            // the rings window. It is reachable only through getSecondaryStage.
            Stage dialogStage2 = new Stage();
            dialogStage2.setTitle("Anillos");
            dialogStage2.initModality(Modality.WINDOW_MODAL);
            dialogStage2.initOwner(primaryStage);

            secondaryStage=dialogStage2;//Guardamos la secondary stage para poder acceder a ella desde la primera
            
            final Scene dialogScene2 = new Scene(dialogLayout2);
            dialogStage2.setScene(dialogScene2);
            // The controller from Anillos.fxml is taken as a CiclicowindowController. parametros
            // is not called, so it gets only the main app reference.
            final CiclicowindowController controller = lo.getController();
            
            controller.setMainApp(this);
            dialogStage2.showAndWait();
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public void testnumber(){
        System.out.println("" + modulo);
    }

    public static void main(String[] args) {
        launch(args);
    }
}
