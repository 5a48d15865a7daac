/*
 * Drives a JavaFX window that takes a starting number and raises it again and again to the stored
 * exponent modulo the stored modulus, until the value returns to the start, then reports how many
 * rounds that took. parametros supplies modulus, exponent, p and q. handleComenzar checks the
 * input and starts a fresh run, and handleContinuar resumes a stopped or loaded one. Each run uses
 * two daemon threads: MyTask runs the exponentiation loop and posts results through
 * Platform.runLater, while a timer task counts seconds and refreshes the count, rate and ratio
 * fields once a second. Shared fields such as vueltaactual, resultado, progresoo, minutos,
 * cancelar and terminado carry state between the threads, the buttons and the save and load
 * handlers, which write and read the same line layout.
 */
package brileLia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class CiclicowindowController implements Initializable {

    //--------------------------------------------------------------------
    boolean unavez=true;
    //--------------------------------------------------------------------
    boolean primercontinuar=false;
    boolean cifradoadicionalporcontinuar=false;
    private int progresocontinuado=0;
    private long contador=0;
    /**
     * Seconds within the current minute. The timer keeps it in 0..59 by folding each full 60 into
     * minutos. MyTask also reads it to time backups, and the save handlers write it.
     */
    private long progresoo=0;
    /**
     * Whole minutes of the current run, so the total seconds are progresoo + minutos * 60.
     */
    private long minutos=0;
    /**
     * Set to true on the FX thread by MyTask's end-of-run update. Every timer loop ends when it
     * sees this flag.
     */
    private boolean terminado = false; 
    // Counts the timers started; a timer whose number is no longer the last one stops, so a
    // timer still asleep from the previous run does not keep counting.
    private volatile long reloj=0;
    @FXML
    private AnchorPane anchor;
    @FXML
    private ProgressIndicator progreso; //indicadorprogreso
    @FXML
    private ProgressIndicator progresoindefinido; //indicadorprogreso
    @FXML
    private TextField claro;
    @FXML
    private TextField claro2;
    @FXML
    private TextField numciclos;
    @FXML
    private TextField cifrado;
    @FXML
    private TextField tiempo;
    @FXML
    private TextField cifsegundo;
    @FXML
    private TextField porcentajemodulo;
    @FXML
    private TextField cifradosrealizados;
    @FXML
    private TextField Modulo;
    @FXML
    private TextField Exponente;
    @FXML
    private CheckBox hastaelfinal;
    @FXML
    private ComboBox actualizarMilestone;
    @FXML
    private TextArea Listacifrados;
    @FXML
    private Button Generar;
    @FXML
    private Button Comenzar;
    @FXML
    private Button Guardar;
    @FXML
    private Button Cargar;
    @FXML
    private Button Cancelar;
    @FXML
    private Button Continuar;
    @FXML
    private Button limpiardatos;
    @FXML
    private Button cerrarventana;
    private MainApp mainApp;
    /**
     * Number typed or generated; handleComenzar checks its range before a run.
     */
    private BigInteger numclaro;
    /**
     * Result of the first exponentiation of a fresh run, shown in the cifrado field.
     */
    private BigInteger numcifrado;
    /**
     * Stays zero unless a run returns to the starting value. The end-of-run update compares it
     * with zero to choose between showing the value and showing 'No encontrado'.
     */
    BigInteger claroencontrado=BigInteger.ZERO;
    /**
     * resultado is the current value of the chain, moved on by one modPow per loop pass.
     * clarooriginal is the start it is compared against. p and q are only stored, saved and loaded
     * here.
     */
    BigInteger exponente,modulo,p,q,clarooriginal,resultado;
    double resultadoporcentaje;
    /**
     * Shows the rounds-to-modulus ratio with up to twelve decimals.
     */
    final DecimalFormat dfProb = new DecimalFormat("#.############");
    /**
     * Round number a bounded resume starts from. It is subtracted from the loop index so the
     * progress bar counts only the new rounds. handleComenzar resets it to zero.
     */
    long restarprogreso = 0;
    boolean limpiarsalida = false;

    String temporal="";
    /**
     * Round counter that moves with the loop index. It drives the early list, the milestone output
     * and the rounds-per-second figure, and the save handlers write it in the round slot.
     */
    long vueltaEncontrado;
    /**
     * Last loop index MyTask may reach. It is Long.MAX_VALUE in unlimited mode and the cycle field
     * in bounded mode, and each bounded Continuar raises it by the cycle field.
     */
    public long numC=0;
    /**
     * Rounds counted so far. -1 marks a fresh run before its first exponentiation, and MyTask
     * starts its loop index from this value.
     */
    public long vueltaactual=1;
    /**
     * Set by handleCancelar. The worker checks it once per pass and the timer once per second.
     */
    private boolean cancelar= false;
    /**
     * Mirrors the 'hasta el final' box and is set by handleProspere.
     */
    private boolean nociclosmaximos = false;
    final DecimalFormat df = new DecimalFormat("#");
    /**
     * Grouped format used for every big number on screen. Text read back is parsed after removing
     * '.', so it reads back correctly only where '.' is the locale's grouping character.
     */
    final DecimalFormat df2 = new DecimalFormat("###,###");
    final DecimalFormat df3 = new DecimalFormat("0.000000");

    /**
     * @param mainApp
     */
    public void setMainApp(MainApp mainApp) {
    this.mainApp = mainApp;
    }
    

    public void parametros(BigInteger modulo2,BigInteger exponente2,BigInteger p2,BigInteger q2){

        // Must run before Generar or Comenzar, because both use modulo and MyTask uses exponente.
        // The fields show grouped text, while the BigInteger fields keep the exact values.
        Modulo.setText(""+df2.format(modulo2));
        Exponente.setText(""+df2.format(exponente2));
        modulo = modulo2;
        exponente = exponente2;
        p=p2;
        q=q2;

    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

      Cargar.setDisable(false);
       
        Pattern validEditText = Pattern.compile("\\d*");
        // Lets through only digits and '.', the grouping separator. Only the
        // character at the old length is checked, and a rejected one is removed by trimming the
        // last character.
        claro.lengthProperty().addListener(new ChangeListener<Number>() {
            public void changed(final ObservableValue<? extends Number> ov, final Number oldValue,
                    final Number newValue) {
                if (newValue.intValue() > oldValue.intValue()) {
                    final char ch = claro.getText().charAt(oldValue.intValue());
                    // Check if the new character is the number or other's
                    if (!(ch >= '0' && ch <= '9' || ch == '.')) {
                        claro.setText(claro.getText().substring(0, claro.getText().length() - 1));
                    }
                }
            }
        });

        // Same filter as for claro, applied to the cycle count.
        numciclos.lengthProperty().addListener(new ChangeListener<Number>() {
            public void changed(final ObservableValue<? extends Number> ov, final Number oldValue,
                    final Number newValue) {
                if (newValue.intValue() > oldValue.intValue()) {
                    final char ch = numciclos.getText().charAt(oldValue.intValue());
                    // Check if the new character is the number or other's
                    if (!(ch >= '0' && ch <= '9' || ch == '.')) {
                        numciclos.setText(numciclos.getText().substring(0, numciclos.getText().length() - 1));
                    }
                }
            }
        });
        // Starts in unlimited mode. handleProspere enables Continuar for that mode, so it is
        // disabled again right after, because nothing has run yet.
        hastaelfinal.setSelected(true);
        handleProspere();
        Continuar.setDisable(true);
        hastaelfinal.setStyle("-fx-focus-color: transparent;");
        numciclos.setText("0");
    }


/***
    ----------------------------------------------------------------------------
        * nextRandomBigInteger
        * devuelve un número aleatorio mayor que 1 y menor que n
        * @param n
        * @return
     ---------------------------------------------------------------------------
     */

    public BigInteger nextRandomBigInteger(BigInteger n) {

        BigInteger result;

        SecureRandom random = new SecureRandom();
        // Rejection sampling: each draw is uniform in [0, 2^bitLength(n)), and anything outside
        // 2..n-1 is drawn again. For n = 10, bitLength is 4, so draws fall in 0..15 and only 2..9
        // are kept. Since n is at least 2^(bitLength-1), about half or more of the draws land
        // below n. For n of 2 or less no draw qualifies and the loop does not end.
        result = new BigInteger(n.bitLength(), random);
        while (result.compareTo(BigInteger.ONE)<1 || result.compareTo(n) >= 0) {

            result = new BigInteger(n.bitLength(), random);
        }
        return result;

    }

    /***
     ----------------------------------------------------------------------------
     * HANDLEGENERAR
     * genera un número en claro aleatorio dentro del módulo y lo muestra
     *     @throws java.io.IOException
     ---------------------------------------------------------------------------
     */
    @FXML
    private void handleGenerar() throws IOException {

        // Resuming is blocked once a new number is chosen; only a fresh Comenzar uses it.
        Continuar.setDisable(true);

        // Needs modulo, set by parametros or by a load.
        numclaro = nextRandomBigInteger(modulo);
        claro.setText(""+df2.format(numclaro));
    }
    
    public void ShortcutG() throws IOException{
        // Generar is disabled by previaHilo while a run is active, so the shortcut cannot replace
        // the number during a run.
        if(Generar.isDisabled()==false){
        handleGenerar();
    }
    }
/***
     ----------------------------------------------------------------------------
     * HANDLECONTINUAR
     * --
     */
    
    @FXML
    private void handleContinuar() {
        anchor.requestFocus();

        // The first resume after a start or load leaves vueltaactual as it is. Each later resume
        // steps it back by one before MyTask restarts its loop from it.
        if(primercontinuar==false){
            primercontinuar=true;
        }else{
            vueltaactual--;
        }
        Continuar.setVisible(false);
        Cancelar.setVisible(true);
        previaHilo();
        // Both flags are cleared before the timer starts, since either one still set would end the
        // new timer at its first check.
        cancelar = false;
        terminado = false;
        /**
         *
         * TIME TASK
         */
        Task tiempoTask = new Task<Integer>() {
            final long mireloj = ++reloj;
            @Override
            protected Integer call() throws Exception {
                // Ends when the worker finishes, when a newer timer takes the next reloj number,
                // or on cancel. A cancel also zeroes the clock.
                while (!terminado && mireloj == reloj) {
                    if (cancelar == true) {
                            progresoo=0;
                            minutos=0;
                        break;
                    }

                    // UI writes go through runLater because this loop runs off the FX thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if(minutos<1)
                            tiempo.setText(""+progresoo+" seg.");
                            else
                            tiempo.setText(""+minutos+"minutos, "+progresoo+"seg.");

                            // This timer shows vueltaactual + 2 as the count, while the timer in
                            // handleComenzar shows vueltaactual itself. The ratio is the count
                            // divided by the modulus, floored at 20 decimals. For example, 4
                            // rounds with modulus 33 gives 0.121212121212.
                            BigDecimal vueltaBigDecimal = BigDecimal.valueOf(vueltaactual+2);
                            BigDecimal moduloBigDecimal = new BigDecimal(modulo);

                            double resultadoporcentaje = vueltaBigDecimal.divide(moduloBigDecimal, 20, BigDecimal.ROUND_FLOOR).doubleValue();

                            if(progresoo>0){
                                // Integer division of rounds by total seconds: 5,000 rounds after
                                // 1 minute 10 seconds gives 5000 / 70 = 71. The progresoo > 0
                                // guard keeps the divisor from being zero.
                                cifsegundo.setText(""+df2.format(vueltaEncontrado/(progresoo+(minutos*60))));
                                cifradosrealizados.setText(""+df2.format(vueltaactual+2));
                                porcentajemodulo.setText(""+dfProb.format(resultadoporcentaje)+"%");
                            }
                        }

                    });

                    Thread.sleep(1000);
                    progresoo++;

                    // When the seconds reach 60 they become one more minute, which keeps progresoo
                    // in 0..59.
                    if((progresoo % 60) == 0){
                        minutos = minutos + 1;
                        progresoo=0;
                    }

                }

                return 0;

            }

        };

        Thread timeThread = new Thread(tiempoTask);
        timeThread.setDaemon(true);
        timeThread.start();

        Task task = new MyTask();

        // Unlimited mode shows the spinner and allows Cancelar. Bounded mode binds the bar to the
        // task's progress instead.
        if (hastaelfinal.isSelected()) {

            Cancelar.setDisable(false);

            progreso.setVisible(false);
            progresoindefinido.setProgress(-1.0);
            progresoindefinido.setVisible(true);
        } else {

            progresoindefinido.setVisible(false);
            progreso.setVisible(true);
            progreso.progressProperty().bind(task.progressProperty());

            // Progress is measured from this resume point. numC grows by the cycle count: with
            // numC at 1000 and the field reading 500, the loop may now reach index 1500.
            restarprogreso = vueltaactual;
            numC += Long.parseLong(numciclos.getText().replaceAll("[.]", ""));
        }

        Thread hiloTarea = new Thread(task);
        hiloTarea.setDaemon(true);
        hiloTarea.start();

    }

    /**
     -----------------------------------------------------------------------
     BOTON CARGAR
     Carga los datos de un fichero guardado; si no había terminado permite continuar
     -----------------------------------------------------------------------
     */
@FXML
private void handleCargar() {

                // Clears the visible fields first; the numeric state is overwritten below from the
                // file.
                handleLimpiar();
                Stage secondaryStage = mainApp.getSecondaryStage();
                FileChooser fileChooser = new FileChooser();


                FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("TXT files (*.txt)",
                        "*.txt");

                fileChooser.getExtensionFilters().add(extFilter);

                String userDirectoryString = System.getProperty("user.home");
                File userDirectory = new File(userDirectoryString);

                // The dialog opens in the user's home folder, or at c:/ if that folder cannot be
                // read.
                if (!userDirectory.canRead()) {
                    userDirectory = new File("c:/");
                }

                fileChooser.setInitialDirectory(userDirectory);

                File selectedFile = fileChooser.showOpenDialog(secondaryStage);
                if (selectedFile == null) {
                    return;
                }
                 try (FileReader fr = new FileReader(selectedFile);
                      BufferedReader br = new BufferedReader(fr)) {
                      String linea;

                      linea = br.readLine();
                      String estado = linea;

                      // A file marked noterminado can be resumed, so Continuar is offered. Any
                      // other state only restores the fields.
                      if(linea.equals("noterminado")){
                        Continuar.setDisable(false);
                        Continuar.setVisible(true);
                        Cancelar.setDisable(true);
                        Cancelar.setVisible(false);
                      }else{
                              Continuar.setDisable(true);
                              Continuar.setVisible(false);
                              Cancelar.setDisable(true);
                              Cancelar.setVisible(true);
                      }
                      // cada valor va seguido de una línea en blanco
                      linea = br.readLine();
                      linea = br.readLine();
                      // p and q are saved as plain digits, so they are parsed without removing
                      // '.'.
                      p=new BigInteger(linea);
                      linea = br.readLine();
                      linea = br.readLine();
                      q=new BigInteger(linea);

                      linea = br.readLine();
                      linea = br.readLine();
                      // Exponent and modulus are saved grouped. The field keeps the grouped text,
                      // while the parse removes '.'.
                      exponente=new BigInteger(linea.replaceAll("[.]",""));
                      Exponente.setText(linea);

                      linea = br.readLine();
                      linea = br.readLine();
                      modulo=new BigInteger(linea.replaceAll("[.]",""));
                      Modulo.setText(linea);

                      linea = br.readLine();
                      linea = br.readLine();
                      claro.setText(linea);
                      linea=claro.getText().replaceAll("[.]","");
                      // The start value a resumed run compares against.
                      clarooriginal=new BigInteger(linea);

                       linea = br.readLine();
                      linea = br.readLine();
                      claro2.setText(linea);

                      linea = br.readLine();
                      linea = br.readLine();
                      cifrado.setText(linea);

                      linea = br.readLine();
                      linea = br.readLine();//vuelta actual
                      // The save handlers write vueltaEncontrado in this slot. Here it becomes
                      // vueltaactual, the index a resumed MyTask starts from.
                      vueltaactual=Long.parseLong(linea);
                      // Reset so the first Continuar after loading does not step vueltaactual
                      // back.
                      primercontinuar=false;
                      claroencontrado=BigInteger.ZERO;

                      // The round and resultado are saved without a trailing \n, so no empty line
                      // follows them and the next value is read directly.
                      linea = br.readLine();//resultado
                      // Restores the chain's current value so a resumed run goes on from it.
                      resultado=new BigInteger(linea);

                      linea = br.readLine();//minutos
                      minutos=Long.parseLong(linea);

                      linea = br.readLine();
                      linea = br.readLine();//progresoo
                      progresoo=Long.parseLong(linea);

                      linea = br.readLine();
                      linea = br.readLine();//tiempo
                      tiempo.setText(linea);

                      linea = br.readLine();
                      linea = br.readLine();//cifsegundo
                      cifsegundo.setText(linea);

                      linea = br.readLine();
                      linea = br.readLine();
                      cifradosrealizados.setText(linea);

                      linea = br.readLine();
                      linea = br.readLine();
                      porcentajemodulo.setText(linea);

                      // For a finished file, the saved round number is shown in the list.
                      if(estado.equals("terminado")){
                                Listacifrados.setText("Encontrado en vuelta "+df2.format(vueltaactual));
                                }

                      br.close();
                    } catch (IOException | RuntimeException e) {
                     // An empty file, which gives a null first line, and a malformed number both
                     // end here as RuntimeExceptions. Fields read before the failure keep their
                     // new values.
                     e.printStackTrace();
                     // A file that cannot be read to the end leaves nothing to continue.
                     Continuar.setDisable(true);
                     mainApp.showDialog("No se ha podido cargar el fichero");
                    }

 }

/**
     ----------------------------------------------------------------------------
     * BOTON GUARDAR
     * --
     */
@FXML
    private void handleGuardar() {
        Stage secondaryStage = mainApp.getSecondaryStage();
        FileChooser fileChooser = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("TXT files (*.txt)","*.txt");

                fileChooser.getExtensionFilters().add(extFilter);

                String userDirectoryString = System.getProperty("user.home");
                File userDirectory = new File(userDirectoryString);

                if (!userDirectory.canRead()) {
                    userDirectory = new File("c:/");
                }

                fileChooser.setInitialDirectory(userDirectory);

         File selectedFile = fileChooser.showSaveDialog(secondaryStage);
         if (selectedFile == null) {
             return;
         }

            // ".txt" is appended unless the chosen name already ends with it.
            try (FileWriter fw = new FileWriter(selectedFile.getName().endsWith(".txt") ? selectedFile.toString() : selectedFile+".txt");
                BufferedWriter output = new BufferedWriter(fw)) {
                                              // A disabled Continuar is taken as a finished run.
                                              // That sets the first line, and so whether loading
                                              // later offers Continuar.
                                              if(Continuar.isDisabled()==true){
                        // Each value is followed by \n and then newLine(), which a reader sees as
                        // the value line and then an empty line; handleCargar skips those empty
                        // lines.
                        output.write("terminado"+"\n");
                                                output.newLine();
                    }else{
                        output.write("noterminado"+"\n");
                                                output.newLine();
                    }

                                                // Same order handleCargar reads: state, p, q,
                                                // exponent, modulus, start, found text, first
                                                // result, round, current value, minutes, seconds,
                                                // then the four display fields.
                                                output.write(""+p+"\n");
                                                    output.newLine();
                                                output.write(""+q+"\n");
                                                    output.newLine();
                                                output.write(""+df2.format(exponente)+"\n");
                                                    output.newLine();
                                                output.write(""+df2.format(modulo)+"\n");
                                                    output.newLine();
                                                output.write(""+claro.getText()+"\n");
                                                    output.newLine();
                                                output.write(""+claro2.getText()+"\n");
                                                    output.newLine();
                                                output.write(""+cifrado.getText()+"\n");
                                                    output.newLine();
                                                // The round and the current value get only
                                                // newLine(), so each takes exactly one line.
                                                output.write(""+vueltaEncontrado);
                                                    output.newLine();
                                                output.write(""+resultado);
                                                    output.newLine();
                                                output.write(""+minutos+"\n");
                                                    output.newLine();
                                                output.write(""+progresoo+"\n");
                                                    output.newLine();
                                                output.write(""+tiempo.getText()+"\n");
                                                    output.newLine();
                                                output.write(""+cifsegundo.getText()+"\n");
                                                    output.newLine();
                                                output.write(""+cifradosrealizados.getText()+"\n");
                                                    output.newLine();
                                                output.write(""+porcentajemodulo.getText()+"\n");

                                                    output.close();
                                                } catch (IOException e) {
                                                 e.printStackTrace();
                                                 mainApp.showDialog("No se ha podido guardar el fichero");
                                                }

            }
    /**
         * Copia de seguridad que se guarda cada 30 segundos durante el cálculo
         */
    @FXML
        private void handleGuardarPeriodico() {
            // A relative path, so the file lands in the working directory and each backup replaces
            // the previous one.
            final String rutaArchivo = "CopiaSeguridadCiclico";
            try (FileWriter fw = new FileWriter(rutaArchivo+".txt");
                BufferedWriter output = new BufferedWriter(fw)) {

                // Always marked unfinished, so loading the backup offers Continuar.
                output.write("noterminado\n");
                                                output.newLine();
                          output.write(""+p+"\n");
                            output.newLine();
                          output.write(""+q+"\n");
                            output.newLine();
                          output.write(""+df2.format(exponente)+"\n");
                            output.newLine();
                          output.write(""+df2.format(modulo)+"\n");
                            output.newLine();
                          output.write(""+claro.getText()+"\n");
                            output.newLine();
                          // The found-value slot holds a stop message here. On loading it only
                          // fills claro2, so it does not have to be a number.
                          output.write("Parado en vuelta "+vueltaactual+"\n");
                            output.newLine();
                          output.write(""+cifrado.getText()+"\n");
                            output.newLine();
                          output.write(""+vueltaEncontrado);
                            output.newLine();
                          output.write(""+resultado);
                            output.newLine();
                          output.write(""+minutos+"\n");
                            output.newLine();
                          output.write(""+progresoo+"\n");
                            output.newLine();
                          output.write(""+tiempo.getText()+"\n");
                            output.newLine();
                          output.write(""+cifsegundo.getText()+"\n");
                            output.newLine();
                          output.write(""+cifradosrealizados.getText()+"\n");
                            output.newLine();
                          output.write(""+porcentajemodulo.getText()+"\n");


                output.close();
            } catch (IOException e) {
             // A failed backup is only printed; the calling loop goes on.
             e.printStackTrace();
            }

            }

    /**
     ------------------------------------------------------------------------------------------------------------
     * Tarea que cifra repetidamente hasta volver a obtener el número en claro original
     ------------------------------------------------------------------------------------------------------------
     */
    public class MyTask extends Task<Void> {

        @Override
        protected Void call() throws Exception {
            // Second at which the last backup was written; together with unavez it limits backups
            // to one per minute.
            long ultimoprogresooguardado=0;
            unavez=true;//ultimoprogresooguardado empieza en 0 en cada tarea: la copia se arma de nuevo con él
            // Progress total. Unlimited mode uses Long.MAX_VALUE with the bar hidden, and bounded
            // mode uses the cycle field.
            long iterations = Long.MAX_VALUE;

            if (!hastaelfinal.isSelected()) {
                iterations = Long.parseLong(numciclos.getText().replaceAll("[.]", ""));
            }
            // Starts equal to the loop index and moves with it, so it can stand for the round
            // number in the list and in the rate.
            vueltaEncontrado=vueltaactual;
            // subir is 0 for a fresh run (vueltaactual -1) and 1 for a resumed one. It changes
            // the round numbers written after a match and the round count kept after it.
            int subir=-1;

            if(vueltaactual>-1){
                subir=1;
            }else{
                subir=0;
            }

            updateProgress(0,iterations);
              String Datos="";

              // The list's scroll bar is hidden while the run builds its output and shown again in
              // the end-of-run update.
              Platform.runLater(new Runnable() {
                  @Override
                  public void run() {
                      ScrollBar scrollBackUp = (ScrollBar)Listacifrados.lookup(".scroll-bar:vertical");
                      scrollBackUp.setDisable(true);
                      scrollBackUp.setOpacity(0);
                  }
              });

            // The index moves only at the bottom of a normal pass. Match, limit, cancel and the
            // fixed-point case all leave by break.
            for (long iteracion = vueltaactual; iteracion <= numC; ) {

                // progresoo runs 0..59, so the save condition below holds only at 30, once a
                // minute. After a save, unavez stays false for the rest of that second, which
                // spans many passes. It is set again when progresoo reaches the saved value minus
                // 2, that is 28 of the next minute.
                if(ultimoprogresooguardado==progresoo+2 && unavez==false){
                    unavez=true;
                }
                if (progresoo>0 && progresoo%30==0 && unavez==true ){
                    ultimoprogresooguardado=progresoo;
                    handleGuardarPeriodico();
                    unavez=false;
                }


                // A fresh run's first pass, at index -1, does not count as a round.
                if(iteracion>-1){
                    vueltaactual=vueltaactual+1;
                }
                //---------------------------------------------*
                updateProgress(iteracion-restarprogreso, iterations);

                //-----------------------------------------
            if(iteracion==-1){
                // Index -1 only: the first exponentiation of the start, shown as the cipher. If it
                // equals the start, the value maps to itself, so the run ends at once with 'No es
                // cifrable' and zero rounds.
                numcifrado = resultado.modPow(exponente, modulo);

                resultado=numcifrado;

                if (clarooriginal.compareTo(numcifrado)==0) {
                    vueltaactual=0;
                    vueltaEncontrado=0;
                    Datos=Datos+"No es cifrable";
                    break;
                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        cifrado.setText(""+df2.format(numcifrado));
                    }
                });

            }

                // Cancel is checked before the match test, so a cancelled pass is never reported
                // as a match.
                if (cancelar == true) {
                    break;
                }


                // Example with modulus 33, exponent 3 and start 2, where the chain is 2, 8, 17,
                // 29, 2. Index -1 makes 8 and, at the bottom, 17. The list gets C0 = 17 and C1 =
                // 29, and at index 2 the value 2 matches. The list then ends with C2 = 2, C3 = 8
                // and 'Encontrado en vuelta 4', and vueltaactual becomes 2 + 2 - 0 = 4.
                if (clarooriginal.compareTo(resultado) == 0) {
                    updateProgress(numC, numC);

                    claroencontrado=resultado;
                    Datos=Datos+"C"+df2.format(iteracion)+"= "+df2.format(resultado)+"\n";
                    vueltaEncontrado=vueltaEncontrado+2;
                    // One more step past the match, which gives the first result again (8 in the
                    // example), and it is listed too.
                    resultado = resultado.modPow(exponente, modulo);
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            limpiardatos.setDisable(false);
                        }
                    });
                    if(subir==0){
                        iteracion++;
                        Datos=Datos+"C"+df2.format(iteracion)+"= "+df2.format(resultado)+"\n";
                        Datos=Datos+"Encontrado en vuelta "+df2.format(vueltaactual+2);
                    }else{
                        Datos=Datos+"C"+df2.format(iteracion+1)+"= "+df2.format(resultado)+"\n";
                        Datos=Datos+"Encontrado en vuelta "+df2.format(vueltaactual+1);
                    }

                    // Fresh runs add 2 and resumed runs add 1, turning the index into the round
                    // count shown at the end.
                    vueltaactual=vueltaactual+2-subir;
                    break;
                }



                //pone las primeras vueltas
                if(vueltaEncontrado>-1 && vueltaEncontrado<=2500){
                        // Only the first 2,500 rounds are kept in Datos. When the counter reaches
                        // 2500 the buffer is emptied, so for longer runs the list holds only
                        // milestone lines and the final lines.
                        Datos=Datos+"C"+df.format(iteracion)+"= "+df2.format(resultado)+"\n";
                            if(vueltaEncontrado==2500){
                                Datos="";
                            }

                }



                if (iteracion != numC) {
                    // The combo text is read with '.' removed, so '1.000.000' gives 1000000.
                    long milestone = Long.parseLong(((String)actualizarMilestone.getValue()).replace(".",""));

                    // Reaching the first milestone also drops the buffered early lines.
                    if(vueltaEncontrado == milestone){
                        Datos="";

                    }

                    // At each positive multiple of the milestone, the current line goes straight
                    // to the list through runLater instead of into Datos. With milestone 1000,
                    // that happens at rounds 1000, 2000, 3000 and so on.
                    if (vueltaEncontrado % milestone == 0 && vueltaEncontrado>=milestone) {



                        if (((vueltaEncontrado % milestone) * 10) == 0) {
                            limpiarsalida = true;
                        }

                        temporal = "C" + df2.format(iteracion) + "= " + df2.format(resultado) + "\n";
                        // Lines the counter up with the loop index again.
                        vueltaEncontrado = iteracion;

                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {

                                Listacifrados.appendText(temporal);
                            }
                        });
                    }
                    resultado = resultado.modPow(exponente, modulo);							// siguiente cifrado
                    // Counter and index move together, which keeps vueltaEncontrado equal to the
                    // index.
                    vueltaEncontrado++;
                    contador++;
                    iteracion++;

                } else {
                    // Limit reached without a match. The last value is listed when the early
                    // buffer was dropped (numC above 2500), and Continuar is offered so the run
                    // can be extended.
                    vueltaEncontrado = numC;
                    if(numC>2500){
                    Datos=Datos+"C"+df2.format(iteracion)+"= "+df2.format(resultado)+"\n";
                    }
                    Datos=Datos+"No encontrado"+"\n";
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            Continuar.setDisable(false);
                            Continuar.setVisible(true);
                            Cancelar.setVisible(false);
                        }
                    });
                    break;
                }
            }
            // Copied into a final local because the runLater body can only capture effectively
            // final variables.
            final String Datos2=Datos;
            // End-of-run update on the FX thread; every exit from the loop reaches it.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    ScrollBar scrollBar = (ScrollBar) Listacifrados.lookup(".scroll-bar:vertical");
                    scrollBar.setDisable(false);
                    scrollBar.setOpacity(1);
                    Listacifrados.appendText(""+Datos2);
                    // A positive claroencontrado means a match. Otherwise 'No encontrado' is
                    // shown, unless the run was cancelled, which is handled just below.
                    if(claroencontrado.compareTo(BigInteger.ZERO)>0){
                        claro2.setText(""+df2.format(claroencontrado));
                    }else if(cancelar==false){
                            claro2.setText("No encontrado");
                        }
                    // After a cancel the run can be resumed from vueltaactual, and the current
                    // value is listed to show where it stopped.
                    if (cancelar == true) {
                            Cancelar.setVisible(false);
                            Continuar.setDisable(false);
                            Continuar.setVisible(true);

                            cancelar=false;
                            claro2.setText("Parado en vuelta " +df2.format(vueltaactual));
                            Listacifrados.appendText("C" + df2.format(vueltaactual) + "= " + df2.format(resultado) + "\n");
                    }
                    // With progresoo at 0 or 1 the raw counter is shown instead of a rate, which
                    // also avoids a zero divisor.
                    if(progresoo>1){
                        cifsegundo.setText(""+df2.format(vueltaEncontrado/(progresoo+(minutos*60))));
                    }else{
                        cifsegundo.setText(""+df2.format(vueltaEncontrado));
                    }
                    claro.setDisable(false);
                    if(!hastaelfinal.isSelected()){
                        numciclos.setDisable(false);
                    }
                    Listacifrados.setScrollTop(Double.MAX_VALUE);
                    Comenzar.setDisable(false);
                    Cancelar.setDisable(true);
                    Generar.setDisable(false);
                    progresoindefinido.setProgress(1.0);
                    // The timer stops at its next check.
                    terminado = true;

                    // The final ratio uses vueltaactual, the round count set by the loop.
                    BigDecimal vueltaBigDecimal = BigDecimal.valueOf(vueltaactual);
                    BigDecimal moduloBigDecimal = new BigDecimal(modulo);

                    double resultadoporcentaje = vueltaBigDecimal.divide(moduloBigDecimal, 20, BigDecimal.ROUND_FLOOR).doubleValue();

                    cifradosrealizados.setText(""+df2.format(vueltaactual));
                    porcentajemodulo.setText(""+dfProb.format(resultadoporcentaje)+"%");
                    anchor.requestFocus();

                }
            });

            return null;
        }

    }

    @FXML
    private void handleComenzar() throws IOException{
        boolean comprobacion=false;
        // Accepts plain digits or digits grouped in threes by '.': '1234' and '1.234.567' pass,
        // while '12.34' and an empty string fail. String.matches tests the whole text, so the
        // anchors add nothing.
        String re="^\\d+|\\d{1,3}(?:\\.\\d{3})*$" ;
        restarprogreso=0;
        Continuar.setVisible(false);
        Cancelar.setDisable(false);
        // Bounded runs start with Cancelar disabled and unlimited runs can be cancelled; Cancelar
        // is shown either way.
        if (hastaelfinal.isSelected()==false)//no esto seleccionado
            Cancelar.setDisable(true);
        else
            Cancelar.setDisable(false);
            Cancelar.setVisible(true);
            // In bounded mode the cycle field must pass the pattern and fit in a long. Text too
            // long for a long is read as 0 and rejected below.
            if(nociclosmaximos==false){
                if(numciclos.getText().matches(re)==true){
                    comprobacion=true;
                }
                String sinpuntos = numciclos.getText().replaceAll("[.]","");
                try{
                    numC =Long.parseLong(sinpuntos);
                    } catch (NumberFormatException nfe){
                        numC=0;
                }
            }else{
            // Unlimited mode keeps numC at Long.MAX_VALUE from handleProspere.
            comprobacion=true;
            }

            if((numC)>0 && comprobacion==true){
                String t1=claro.getText();
                // Text that fails the pattern becomes 0 and so fails the range check.
                if(t1.matches(re)==false){
                    t1="0";
                }
                String bigint = t1.replaceAll("[.]","");
                if(bigint.isEmpty()){
                    numclaro = BigInteger.ONE;
                }else{
                   numclaro = new BigInteger(bigint);
                }

                // The start must lie in 2..modulo-1, the same range nextRandomBigInteger draws
                // from.
                if ((numclaro.compareTo(BigInteger.ONE)==1)&&(numclaro.compareTo(modulo)<0)) {
                // -1 marks a fresh run: MyTask does the first exponentiation at index -1 and sets
                // subir to 0.
                vueltaactual=-1;
                vueltaEncontrado=-1;
                claroencontrado=BigInteger.ZERO;
                clarooriginal=new BigInteger(bigint);
                resultado = new BigInteger(bigint);
                primercontinuar=false;
                Listacifrados.clear();
                previaHilo();
                Task task = new MyTask();
                if(nociclosmaximos==false){
                progresoindefinido.setVisible(false);
                progreso.setVisible(true);
                progreso.progressProperty().bind(task.progressProperty());
                }else{
                progreso.setVisible(false);
                progresoindefinido.setProgress(-1.0);
                progresoindefinido.setVisible(true);
                }


                /**--------------Tiempo-----------------------------------------
                 * tIEMPO
                 ----------------------------------
                 */
                Task tiempoTask = new Task<Integer>() {
                    final long mireloj = ++reloj;
                    @Override
                    protected Integer call() throws Exception {
                        // Same timer as in handleContinuar, except that its count and ratio use
                        // vueltaactual itself.
                        while (!terminado && mireloj == reloj) {
                            if (cancelar == true) {
                                progresoo = 0;
                                minutos = 0;
                                break;
                            }

                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    if (minutos < 1) {
                                        tiempo.setText("" + progresoo + " seg.");

                                    } else {
                                        tiempo.setText("" + minutos + "minutos, " + progresoo + "seg.");
                                    }

                                    BigDecimal vueltaBigDecimal = BigDecimal.valueOf(vueltaactual);
                                    BigDecimal moduloBigDecimal = new BigDecimal(modulo);

                                    resultadoporcentaje = vueltaBigDecimal.divide(moduloBigDecimal, 20, BigDecimal.ROUND_FLOOR).doubleValue();

                                    if (progresoo > 0) {
                                        cifsegundo.setText("" + df2.format(vueltaEncontrado / (progresoo + minutos * 60)));
                                        cifradosrealizados.setText("" + df2.format(vueltaactual));
                                        porcentajemodulo.setText("" + dfProb.format(resultadoporcentaje) + "%");
                                    }
                                }
                            });
                            Thread.sleep(1000);
                            progresoo++;

                            if (progresoo % 60 == 0) {
                                minutos = minutos + 1;
                                progresoo = 0;
                            }
                        }

                        return 0;
                    }

                };



                Thread hiloTarea = new Thread(task);
                hiloTarea.setDaemon(true);
                hiloTarea.start();

                // These resets come after the worker starts yet still before its last update. This
                // handler runs on the FX thread, so the worker's final runLater, which sets
                // terminado to true, runs only after the handler returns. The clock is zeroed
                // before the timer thread starts, so it counts from 0.
                terminado = false;
                progresoo = 0;
                minutos = 0;

                Thread timeThread = new Thread(tiempoTask);
                timeThread.setDaemon(true);
                timeThread.start();
                cancelar=false;
                }else{
                    mainApp.showDialog("El número en claro debe ser un entero superior a 1 y menor que el módulo");
                }
            }else{
                mainApp.showDialog("Introduce un número de ciclosvalido");
            }

    }


    @FXML
    private void handleCancelar()  {
        // Only raises the flag. The worker stops at its next pass, and its end-of-run update
        // restores the buttons and clears the flag.
        limpiardatos.setDisable(false);
        anchor.requestFocus();
        cancelar=true;

}

    @FXML
    private void handleLimpiar() {

        // Clears only the displayed fields; modulus, exponent, resultado and the round counters
        // keep their values.
        claro.clear();
        numciclos.clear();
        Listacifrados.clear();
        cifrado.clear();
        claro2.clear();
        tiempo.clear();
        cifsegundo.clear();
        cifradosrealizados.clear();
        porcentajemodulo.clear();
        Continuar.setVisible(false);
        Cancelar.setVisible(true);

    }

    /*
    Con "hasta el final" seleccionado no hay número máximo de ciclos
    y el campo numciclos queda deshabilitado
    */
    @FXML
    private void handleProspere() {

        // Unlimited mode sets numC to Long.MAX_VALUE, so only a match or a cancel ends the loop.
        if (hastaelfinal.isSelected()) {
            Continuar.setDisable(false);
            numciclos.setText("");
            numciclos.setDisable(true);
            nociclosmaximos=true;
            numC=Long.MAX_VALUE;
        } else {
            // Bounded mode sets the field to 0, which handleComenzar rejects until a positive
            // count is typed.
            numciclos.setText("0");
            Continuar.setDisable(true);
            nociclosmaximos=false;
            numciclos.setDisable(false);
        }

    }

    @FXML
    public void Unfocus() throws IOException{
        // Moves focus to the pane so that no text field keeps it.
        anchor.requestFocus();

    }

    @FXML
    public void cerrarVentana() throws IOException{
        // Closes whichever window holds the close button.
        Stage stage = (Stage)cerrarventana.getScene().getWindow();
        stage.close();

    }

    private void previaHilo() {
        // Locks the inputs for a run and blanks the output fields. MyTask's end-of-run update
        // unlocks Generar, claro, Comenzar and, in bounded mode, numciclos.
        limpiardatos.setDisable(true);
        porcentajemodulo.setText("");
        Generar.setDisable(true);
        claro.setDisable(true);
        numciclos.setDisable(true);
        Comenzar.setDisable(true);
        claro2.clear();
        cifsegundo.setText("");
        tiempo.setText("");
    }

}
