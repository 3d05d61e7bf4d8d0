/*
 * Shows a picture in a BoxNode box and remembers the file it came from so toDto can save it.
 * create loads that file. The dialog's edit button swaps in an edited picture, keeps the on-screen
 * scale and reports the change to the slide editor.
 */
package animation;

import app.model.DialogAction;
import app.model.PathType;
import app.slide.SlideEditorApi;
import com.gluonhq.charm.glisten.control.Dialog;
import com.jalderel.animation.paint.dto.DraggableImageDto;
import com.jalderel.animation.paint.dto.DraggableObjectDto;

import java.util.List;

import javafx.animation.KeyValue;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public final class ImageNode extends BoxNode {

	private final ImageView view;
	private String fileName;

	public ImageNode(SlideEditorApi handler, DoubleProperty minX, DoubleProperty minY, DoubleProperty maxX, DoubleProperty maxY, Image image) {
		super(handler, new ImageView(image), minX, minY, maxX, maxY);
		view = (ImageView) content;
	}

	public static ImageNode create(SlideEditorApi handler, DraggableImageDto dto) {
		ImageNode node = new ImageNode(handler, new SimpleDoubleProperty(dto.getMinX()), new SimpleDoubleProperty(dto.getMinY()),
				new SimpleDoubleProperty(dto.getMaxX()), new SimpleDoubleProperty(dto.getMaxY()), loadImage(dto.getFileName()));
		// Only create records the file name, which toDto writes back.
		node.fileName = dto.getFileName();
		node.fromDto(dto);
		return node;
	}

	@Override
	public DraggableObjectDto toDto() {
		DraggableImageDto dto = new DraggableImageDto(fileName, minX.get(), minY.get(), maxX.get(), maxY.get());
		toDto(dto);
		return dto;
	}

	@Override
	List<KeyValue> keyValuesTo(DraggableObjectDto dto) {
		return dto instanceof DraggableImageDto box
				? boxKeyValues(box) : null;
	}

	/** A button that edits the picture in ImageEditDialog and takes the saved one. */
	@Override
	protected Pane createCustomPane(Dialog<DialogAction> dialog) {
		Button editButton = new Button("编辑图片");
		editButton.setOnAction(event -> new ImageEditDialog(view.getImage()).showAndWait().ifPresent(result -> {
			// Scale is taken before the image changes: a box width of 200 over a 400-pixel picture
			// gives 0.5, so a saved 300 by 100 edit shows as 150 by 50.
			double displayScale = (maxX.get() - minX.get()) / view.getImage().getWidth();
			fileName = result.getKey();
			view.setImage(loadImage(fileName));
			// The min point stays, and the corner handle moves to fit the new size.
			setBoxSize(result.getValue().getX() * displayScale, result.getValue().getY() * displayScale);
			// INIT is fired only after the new picture and size are in place.
			eventHandler.fireChange(getId(), PathType.INIT);
		}));
		return new HBox(editButton);
	}
}
