package brileLia;

import javafx.beans.property.SimpleStringProperty;

/**
 * Table row model holding three string properties.
 */
public class TablaAnillo {
    private final SimpleStringProperty numAnillos;
    private final SimpleStringProperty longAnillo;
    private final SimpleStringProperty Probabilidad;
 
    /**
     * Arguments map by position: firstName to numAnillos, lastName to longAnillo, email to
     * Probabilidad.
     */
    TablaAnillo(String firstName, String lastName, String email) {
        this.numAnillos = new SimpleStringProperty(firstName);
        this.longAnillo = new SimpleStringProperty(lastName);
        this.Probabilidad = new SimpleStringProperty(email);
    }
 
    /**
     * Accessor names follow the constructor parameters: FirstName reads numAnillos, LastName
     * longAnillo, Email Probabilidad.
     */
    public String getFirstName() {
        return numAnillos.get();
    }
 
    public void setFirstName(String fName) {
        numAnillos.set(fName);
    }
 
    public String getLastName() {
        return longAnillo.get();
    }
 
    public void setLastName(String fName) {
       longAnillo.set(fName);
    }
 
    public String getEmail() {
        return Probabilidad.get();
    }
 
    public void setEmail(String fName) {
        Probabilidad.set(fName);
    }
 
}
