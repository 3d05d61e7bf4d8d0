package animation;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.image.Image;

/**
 * One edit in ImageEditDialog that the undo button takes back.
 */
final class UndoStep {
	final Image previousImage;
	final List<Node> removedNodes;
	final Node addedNode;

	UndoStep(Image previousImage, List<Node> removedNodes, Node addedNode) {
		this.previousImage = previousImage;
		this.removedNodes = removedNodes;
		this.addedNode = addedNode;
	}
}
