/*
 * Holds one row of the rings table: the number of rings, the ring length and the probability, each
 * stored as text in a JavaFX string property.
 */
package brileLia;

import javafx.beans.property.SimpleStringProperty;

public class TablaAnillo {
    private final SimpleStringProperty numAnillos;
    private final SimpleStringProperty longAnillo;
    private final SimpleStringProperty Probabilidad;
 
    /**
     * Package-private, so only code in this package can build rows, passing values already
     * formatted as text.
     */
    TablaAnillo(String numAnillos, String longAnillo, String probabilidad) {
        this.numAnillos = new SimpleStringProperty(numAnillos);
        this.longAnillo = new SimpleStringProperty(longAnillo);
        this.Probabilidad = new SimpleStringProperty(probabilidad);
    }
 
    /**
     * The table's columns read these accessors by property name: FirstName reads numAnillos,
     * LastName longAnillo, Email Probabilidad.
     */
    public String getFirstName() {
        return numAnillos.get();
    }
 
    /**
     * Writes to the property, so a table cell bound to it can reflect the change.
     */
    public void setFirstName(String numAnillos) {
        this.numAnillos.set(numAnillos);
    }
 
    public String getLastName() {
        return longAnillo.get();
    }
 
    public void setLastName(String longAnillo) {
       this.longAnillo.set(longAnillo);
    }
 
    public String getEmail() {
        return Probabilidad.get();
    }
 
    public void setEmail(String probabilidad) {
        Probabilidad.set(probabilidad);
    }
 
}
