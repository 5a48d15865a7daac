package brileLia;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

/**
 * Controller for factoring the modulus: it computes an exponent 2y from e^k - 1 and tests bases a
 * by gcd(a^(2y) - 1 mod n, n), running the work on daemon threads while a second thread shows
 * elapsed time.
 */
public class FactorizacionController implements Initializable {

    @FXML
    private AnchorPane anchor;
    @FXML
    private TextField Modulo;
    @FXML
    private TextField Exponente;
    @FXML
    private TextField exponentedosy;
    long contador = 0;
    String basesexito = "";
    String basesfracaso = "";
    @FXML
    private TextArea Salida;
    @FXML
    private TextField Valora;
    @FXML
    private TextField longanillo;

    BigInteger exponente;
    BigInteger modulo;
    MainApp mainApp;
    volatile boolean boolcancelar;

    /**
     * Seconds within the current minute; it goes back to 0 every 60 ticks, so after 75 ticks
     * minutos is 1 and progresoo is 15.
     */
    private long progresoo = 0;
    private long minutos = 0;
    @FXML
    public void Unfocus() throws IOException {
        anchor.requestFocus();
    }
    volatile boolean terminado = false;
    BigInteger base;
    BigInteger result;
    BigInteger primo = BigInteger.ONE;
    BigInteger temporal = BigInteger.ONE;
    BigInteger x = BigInteger.ONE;
    BigInteger dos = BigInteger.TWO;
    boolean repetir = false;
    long cantidaddos = 0;
    volatile long aprobadoss = 0;
    volatile long avalidoss =0;
    
    final DecimalFormat df2 = new DecimalFormat("###,###");

    /**
     * For a search task that fails, for example with no 2y written yet: it stops the timer and
     * says so instead of leaving the search shown in progress.
     */
    final EventHandler<WorkerStateEvent> fallo = new EventHandler<WorkerStateEvent>() {
        @Override
        public void handle(WorkerStateEvent evento) {
            terminado = true;
            Salida.setText("Faltan datos o no son válidos: 2y o la base a");
        }
    };

    
    /**
     * True for any value whose remainder mod 2 is nonzero; BigInteger.mod never returns a negative
     * result, so negative odd values also count as odd.
     */
    public boolean odd(BigInteger numero) {
        if (numero.mod(BigInteger.TWO).equals(BigInteger.ZERO)) {
            return false;
        } else {
            return true;

        }
    }

    @FXML
    private TextField aprobados;
    @FXML
    private TextField avalidos;
    @FXML
    private TextField tiempo;
    
    @FXML
    public void handlegen2y() throws IOException {
        // The exponent field is emptied first, so the other handlers cannot reuse an old 2y while
        // this one runs.
        Salida.clear();
        exponentedosy.setText("");
        //THREAD RESPONSABLE DE CALCULAR EL TIEMPO:
        Task tiempoTask = new Task<Integer>() { //clase anonima de javafx: thread de javafx.
            @Override
            protected Integer call() throws Exception {
                // Runs until Parar sets boolcancelar or the calculation sets terminado; both flags
                // are shared with every other handler.
                while (!boolcancelar && !terminado) {
                    // Controls may only be changed on the JavaFX Application Thread, so each
                    // update is queued there.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if (minutos < 1) {
                                tiempo.setText("" + progresoo + " seg.");
                            } else {
                                tiempo.setText(minutos + "minutos, " + progresoo + "seg.");
                            }
                        }
                    });
                    Thread.sleep(1000);  //un segundo entre contadores 
                    progresoo++;
                    if (progresoo % 60 == 0) { //despues de 60 segundos: 1 minuto 
                        minutos++;
                        progresoo = 0;
                    }

                }
                progresoo = 0;
                minutos = 0;
                return 0;
            }
        };
        Task calculoTask = new Task<Integer>() { //clase anonima de javafx: thread de javafx.
            @Override
            protected Integer call() throws Exception {
                //el procesamiento del modulo se hace con este thread 
                //algoritmo a ejecutar consume mucho y puede ser extenso, por eso deberia estar
                //en un hilo separado, para que el boton de parar siga funcionando

                terminado = false;
                repetir = true;   //Para que empiece en si 
                cantidaddos = 0;
                primo = BigInteger.ONE;
                x = BigInteger.ONE;
                dos = BigInteger.TWO;
                temporal = exponente;
                // The ring length must parse as a long, and the int cast must be nonnegative, or
                // pow throws and the task ends without output.
                long cantidad = Long.parseLong(longanillo.getText())   ;//cantidad de exponencializado a la y
                x = exponente.pow((int) cantidad);
                // Worked example: exponente 3 and length 2 give x = 9 - 1 = 8.
                x = x.subtract(BigInteger.ONE);
                terminado = true;
                while (repetir == true && boolcancelar != true) {
                    // The division happens before the oddness check, so at least one halving is
                    // always counted. With x = 8, it goes 4, 2, 1 and stops after 3 halvings with
                    // primo = 1.
                    x = x.divide(dos); //divido x por 2
                    cantidaddos++;
                    if (odd(x) == true) { //si ya es impar se termina la division
                        repetir = false;//break del while
                        primo = x; // Este va a ser exponente de a
                        Platform.runLater(new Runnable() { 

                            @Override
                            public void run() {
                                // The odd part is doubled on the FX thread, so the field shows 2y;
                                // in the example it shows 2.
                                primo = primo.multiply(dos); //se multiplica el primo por 2 para q sea par 
                                exponentedosy.setText(primo + "");
                                Salida.setText("Veces dividido por dos:  " + cantidaddos + "\n" + "Listo para buscar un " + "a" + " valido"); //salida final del methodo 
                            }

                        });

                    }
                }
                return null;
            }

        };
        // All tasks poll this flag; clearing it here is what lets the new loops run after a
        // previous Parar.
        boolcancelar = false;//se usa para cancelar el hilo y para el boton continuar, con este me cercioro de que el hilo entre aca
        terminado = false;
        progresoo = 0;
        minutos = 0;
        Thread hilo = new Thread(tiempoTask);
        // Daemon threads do not keep the JVM alive once the window is closed.
        hilo.setDaemon(true);
        hilo.start();
        Thread hilo2 = new Thread(calculoTask);
        hilo2.setDaemon(true);
        hilo2.start();
    }

    @FXML
    private Button Generar;
    @FXML
    private Button GenerarTodos;
    @FXML
    private Button gen2y;
    @FXML
    private Button Parar;
    @FXML
    private Button Continuar;
    @FXML
    public void handleParar() throws IOException {
        // Only sets the flag. A worker stops at its next loop check, so a modPow already running
        // still finishes.
        boolcancelar = true;
        // Continuar resumes only the exhaustive search: its end enables it once it has stopped, so
        // a stopped random search or 2y step leaves it off.
        Continuar.setDisable(true);
        Salida.setText("Cancelado");
    }

    @FXML
    private Button Aleatorios;
    @FXML
    public void handlealeatorios() throws IOException {              //prueba con bases aleatorias
        //manejo de threads y botones:
        contador = 0;

        Salida.clear();
        aprobados.setText("");
        avalidos.setText("");
        Continuar.setDisable(true);
        Salida.appendText("Algoritmo aleatorios en progreso");
        // parametros fills this field with the locale's grouping separators, so every non-digit is
        // stripped.
        String eltexto = Modulo.getText().replaceAll("[^0-9]", "");
        final BigInteger moduloreal = new BigInteger(eltexto);
        Task tiempoTask = new Task<Integer>() { //clase anonima de javafx: thread de javafx.
            @Override
            protected Integer call() throws Exception {
                while (!boolcancelar && !terminado) {
                    if (boolcancelar || terminado) {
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
                                tiempo.setText(minutos + "minutos, " + progresoo + "seg.");
                            }
                            if (progresoo > 0) {
                                aprobados.setText(aprobadoss+"");
                                avalidos.setText(avalidoss+"");
                            }
                        }
                    });
                    Thread.sleep(1000);  //un segundo entre contadores 
                    progresoo++;
                    if (progresoo % 60 == 0) { //despues de 60 segundos: 1 minuto 
                        minutos++;
                        progresoo = 0;
                    }

                }
                return 0;
            }
        };
        Task calculoTask = new Task<Integer>() { //clase anonima de javafx: thread de javafx.
            @Override
            protected Integer call() throws Exception {
                aprobadoss = 0;
                avalidoss = 0;
                contador = 0;

                basesexito = "";
                basesfracaso = "";
                boolean estado = true;
                // exponentedosy must already hold the integer written by handlegen2y; otherwise
                // the parse throws and fallo says so.
                final BigInteger exponenteDosY = new BigInteger(exponentedosy.getText());
                BigDecimal moduloBigDecimal = new BigDecimal(moduloreal);
                //se prueban bases aleatorias hasta encontrar una valida
                while (estado != false) {
                    if (boolcancelar == true) {
                        break;
                    }
                    // Math.random() is in [0, 1), so the base falls in [0, n - 1]. Base 0 gives 0
                    // - 1 = -1 and gcd 1, so it counts as a failure.
                    BigDecimal aleatorio = new BigDecimal(Math.random());
                    BigDecimal base2 = aleatorio.multiply(moduloBigDecimal);
                    base = base2.toBigInteger();

                    result = base.modPow(exponenteDosY, modulo);
                    result = result.subtract(BigInteger.ONE);
                    // A gcd strictly between 1 and n is a nontrivial factor. For n = 15, a = 2 and
                    // 2y = 2: 2^2 - 1 = 3 and gcd(3, 15) = 3.
                    BigInteger falsoP = result.gcd(modulo);
                    if (falsoP.compareTo(BigInteger.ONE) > 0 && falsoP.compareTo(modulo) < 0) { //es valido: 
                        // aprobadoss counts bases tried and avalidoss counts bases that factored
                        // n.
                        aprobadoss++;
                        avalidoss++;
                        basesexito += base + "(" + "Factorización=" + falsoP + ")" + ".   " + falsoP + " es p o q";
                        contador++;
                        // Random search stops at the first base that yields a factor.
                        break;

                    } //a no valido
                    else {
                        basesfracaso += (base) + "(" + falsoP + ")" + " ";
                        contador++;
                        aprobadoss++;
                    }
                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Setting terminado on the FX thread ends the timer loop only after the
                        // results are posted.
                        terminado = true;
                        Salida.clear();
                        Salida.appendText("Valor a correcto: " + "\n" + basesexito + "\n");
                        // contador counts every base tried and avalidoss the one that succeeded,
                        // if any, so the difference is the number of failed bases.
                        long incorrectos = contador - avalidoss;
                        Salida.appendText("Valores a incorrectos: " + incorrectos + "\n" + "Si el resultado es 1 o el módulo no se ha factorizado con éxito para ese a." + "\n" + basesfracaso + "\n");
                        aprobados.setText(aprobadoss + "");
                        avalidos.setText(avalidoss + "");
                    }
                });

                return null;
            }
        };

        progresoo = 0;
        minutos = 0;
        terminado = false;
        boolcancelar = false;
        calculoTask.setOnFailed(fallo);
        Thread hilo = new Thread(calculoTask);
        hilo.setDaemon(true);
        hilo.start();

        Thread hilo2 = new Thread(tiempoTask);
        hilo2.setDaemon(true);
        hilo2.start();
    }

    /**
     * Only modulo and exponente are kept; the fields show them grouped in threes, for example
     * 1234567 as 1.234.567 or 1,234,567 depending on locale.
     */
    public void parametros(BigInteger modulo, BigInteger exponente, BigInteger p, BigInteger q) {
        Modulo.setText(df2.format(modulo) + "");
        Exponente.setText(df2.format(exponente) + "");
        anchor.requestFocus();
        this.modulo = modulo;
        this.exponente = exponente;
    }
    @FXML
    public void handleContinuar() throws IOException {
        // Counters, result strings and base are not reset, so this resumes where a cancelled
        // exhaustive run stopped and its totals accumulate.
        terminado = false;
        boolcancelar = false;
        Salida.clear();
        Salida.appendText("Algoritmo para todos en progreso (continuado) ");
        // Se supone que en este punto todos los datos básicos están ingresados.
        Task tiempoTask = new Task<Integer>() { //clase anonima de javafx: thread de javafx.
            @Override
            protected Integer call() throws Exception {
                while (!boolcancelar && !terminado) {
                    if (boolcancelar || terminado) {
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
                                tiempo.setText(minutos + "minutos, " + progresoo + "seg.");
                            }
                            if (progresoo > 0) {
                                aprobados.setText(aprobadoss + "");
                                avalidos.setText(avalidoss + "");
                            }
                        }
                    });
                    Thread.sleep(1000);  //un segundo entre contadores 
                    progresoo++;
                    if (progresoo % 60 == 0) { //despues de 60 segundos: 1 minuto 
                        minutos++;
                        progresoo = 0;
                    }

                }
                return 0;
            }
        };
        Task calculoTask = new Task<Integer>() { //clase anonima de javafx: thread de javafx.
            @Override
            protected Integer call() throws Exception {
                final boolean estado = true;
                final BigInteger exponenteDosY = new BigInteger(exponentedosy.getText());

                while (estado != false) {
                    if (boolcancelar == true) {
                        break;
                    }
                    // The sweep covers bases up to n - 1 and stops when base reaches modulo.
                    if (base.compareTo(modulo) == 0) { //ya le hemos aplicado el falso primo a todas las bases hasta la base.
                        break;
                    }
                    result = base.modPow(exponenteDosY, modulo);
                    result = result.subtract(BigInteger.ONE);
                    BigInteger falsoP = result.gcd(modulo);

                    if (falsoP.compareTo(BigInteger.ONE) > 0 && falsoP.compareTo(modulo) < 0) { //es valido: 
                        avalidoss++;
                        basesexito += base + "(" + falsoP + ")" + " ";
                        contador++;

                    } //a no valido
                    else {
                        basesfracaso += (base) + "(" + falsoP + ")" + " ";
                    }
                    aprobadoss++;
                    base = base.add(BigInteger.ONE);

                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        terminado = true;
                        Salida.clear();
                        // Continuar is enabled only when this run was cancelled again; a finished
                        // sweep has nothing left to resume.
                        if (boolcancelar == true) {
                            Continuar.setDisable(false);
                        } else {
                            Continuar.setDisable(true);
                        }
                        Salida.appendText("Valores a correctos: " + "\n" + basesexito + "\n");
                        Salida.appendText("a válidos " + contador + "\n");
                        aprobados.setText(aprobadoss + "");
                        // avalidos shows contador here, which in this mode counts the same
                        // successes as avalidoss.
                        avalidos.setText(contador + "");
                    }
                });

                return null;
            }
        };

        terminado = false;
        calculoTask.setOnFailed(fallo);
        Thread hilo2 = new Thread(tiempoTask);
        hilo2.setDaemon(true);
        hilo2.start();
        Thread hilo = new Thread(calculoTask);
        hilo.setDaemon(true);
        hilo.start();

        // SE USAN LOS MISMO "ap" quizas se deberia reiniciar
        boolcancelar = false;
    }

    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;
    }
    @FXML
    public void handleGenerar() throws IOException {
        Salida.clear();
        tiempo.setText("0 seg.");
        progresoo = 0;
        minutos = 0;
        //no se atiende a aprobadivos y a avalidos
        Task calculoTask = new Task<Integer>() { //clase anonima de javafx: thread de javafx.
            @Override
            protected Integer call() throws Exception {
                contador = 0;
                // Valora must hold an integer. This single-base test has no timer thread and does
                // not touch the approved and valid counters.
                base = new BigInteger(Valora.getText());//un solo a
                basesexito = "";
                basesfracaso = "";
                boolean estado = true;
                final BigInteger exponenteDosY = new BigInteger(exponentedosy.getText());
                BigInteger falsoP = base.modPow(exponenteDosY, modulo).subtract(BigInteger.ONE).gcd(modulo);
                // The upper bound comes from mainApp's modulus, while the gcd itself uses this
                // controller's modulo.
                if (falsoP.compareTo(BigInteger.ONE) > 0 && falsoP.compareTo(mainApp.getModulo()) < 0) { //es valido: 
                    basesexito += base + "(" + falsoP + ")" + " ";
                    contador++;
                } //a no valido
                else {
                    basesfracaso += (base) + "(" + falsoP + ")" + " ";
                }
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        Salida.clear();
                        Salida.appendText("Para a : " + base + "\n" + basesexito + "\n");
                        Salida.appendText("a válidos " + contador + "\n");
                    }
                });
                return null;
            }
        };

        terminado = false;
        progresoo = 0;
        minutos = 0;
        calculoTask.setOnFailed(fallo);
        Thread hilo = new Thread(calculoTask);
        hilo.setDaemon(true);
        hilo.start();
    }
    @FXML
    public void handleGenerarTodos() throws IOException {
        Salida.clear();

        aprobados.setText("");
        avalidos.setText("");

        Continuar.setDisable(true);
        Salida.appendText("Algoritmo para todos en progreso");
        //THREAD RESPONSABLE DE CALCULAR EL TIEMPO:
        Task tiempoTask = new Task<Integer>() { //clase anonima de javafx: thread de javafx.
            @Override
            protected Integer call() throws Exception {
                while (!boolcancelar && !terminado) {
                    if (boolcancelar || terminado) {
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
                                tiempo.setText(minutos + "minutos, " + progresoo + "seg.");
                            }
                            if (progresoo > 0) {
                                aprobados.setText(aprobadoss + "");
                                avalidos.setText(avalidoss + "");
                            }
                        }
                    });
                    Thread.sleep(1000);  //un segundo entre contadores 
                    progresoo++;
                    if (progresoo % 60 == 0) { //despues de 60 segundos: 1 minuto 
                        minutos++;
                        progresoo = 0;
                    }

                }

                return 0;
            }
        };
        Task calculoTask = new Task<Integer>() { //clase anonima de javafx: thread de javafx.
            @Override
            protected Integer call() throws Exception {
                aprobadoss = 0;
                avalidoss = 0;
                contador = 0;
                // Base 1 always fails: 1^(2y) - 1 = 0 and gcd(0, n) = n, which is not below n.
                base = BigInteger.ONE;//se incrementa en uno por cada bucle
                result = BigInteger.ZERO;
                basesexito = "";
                basesfracaso = "";
                boolean estado = true;
                final BigInteger exponenteDosY = new BigInteger(exponentedosy.getText());

                while (estado != false) {
                    if (boolcancelar == true) {
                        break;
                    }
                    if (base.compareTo(modulo) == 0) { //ya le hemos aplicado el falso primo a todas las bases hasta la base.
                        break;
                    }
                    result = base.modPow(exponenteDosY, modulo);
                    result = result.subtract(BigInteger.ONE);
                    BigInteger falsoP = result.gcd(modulo);

                    if (falsoP.compareTo(BigInteger.ONE) > 0 && falsoP.compareTo(modulo) < 0) { //es valido: 
                        avalidoss++;
                        basesexito += base + "(" + falsoP + ")" + " ";
                        contador++;
                    } //a no valido
                    else {
                        basesfracaso += (base) + "(" + falsoP + ")" + " ";
                    }
                    aprobadoss++;
                    // base is a field, so after a cancel it keeps the next untested value for
                    // handleContinuar.
                    base = base.add(BigInteger.ONE);

                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // This stops the timer loop once the results reach the screen.
                        terminado = true;//lo marca para el thread que cuenta el tiempo
                        Salida.clear();
                        if (boolcancelar == true) {
                            Continuar.setDisable(false);

                        } else {
                            Continuar.setDisable(true);
                        }
                        Salida.appendText("Valores a correctos: " + "\n" + basesexito + "\n");
                        Salida.appendText("a válidos " + contador + "\n");
                        aprobados.setText(aprobadoss + "");
                        avalidos.setText(contador + "");
                    }
                });
                return null;
            }
        };

        progresoo = 0;
        minutos = 0;
        terminado = false;
        // Cleared before both threads start, so neither reads a leftover true from an earlier
        // Parar.
        boolcancelar = false;
        calculoTask.setOnFailed(fallo);
        Thread hilo2 = new Thread(tiempoTask);
        hilo2.setDaemon(true);
        hilo2.start();
        Thread hilo = new Thread(calculoTask);

        hilo.setDaemon(true);
        hilo.start();
    }
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Continuar stays disabled until a sweep is cancelled.
        Continuar.setDisable(true);
        try {
            // Focus moves to the pane so that no text field holds focus at start.
            Unfocus();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
