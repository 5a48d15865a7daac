/*
 * Stand-in for the JavaFX 8 builder javafx.scene.layout.VBoxBuilder, which later JavaFX releases
 * no longer ship. It holds only what MainApp and RootLayoutController call and builds a real VBox.
 */
package javafx.scene.layout;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;

public class VBoxBuilder {

    private final VBox vbox = new VBox();

    public static VBoxBuilder create() {
        return new VBoxBuilder();
    }

    public VBoxBuilder children(Node... children) {
        vbox.getChildren().addAll(children);
        return this;
    }

    public VBoxBuilder alignment(Pos alignment) {
        vbox.setAlignment(alignment);
        return this;
    }

    public VBoxBuilder padding(Insets padding) {
        vbox.setPadding(padding);
        return this;
    }

    public VBox build() {
        return vbox;
    }
}
