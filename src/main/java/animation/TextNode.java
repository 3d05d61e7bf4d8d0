/*
 * A text object on a slide: a JavaFX Text at (x, y) with a font size. It makes no handles, so its
 * pivot is bound to the centre of the text's layout bounds and moves whenever the text or font
 * changes its size. Both fill and stroke colours go to the text's fill. SHEER changes the font
 * size. Transitions move x and y and switch the font toward a DraggableTextDto.
 */
package animation;

import app.model.PathType;
import app.slide.SlideEditorApi;
import com.jalderel.animation.paint.dto.DraggableObjectDto;
import com.jalderel.animation.paint.dto.DraggableTextDto;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.KeyValue;
import javafx.beans.binding.Bindings;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public final class TextNode extends ShapeNode {

	private final Text text;

	public TextNode(SlideEditorApi handler, String value, double x, double y, double fontSize) {
		super(handler, new Text(x, y, value));
		text = (Text) content;
		text.setFont(Font.font(fontSize));
		// The bindings recompute on each layoutBounds change. With the handle map empty, finish
		// adds only the text and the pivot anchor as children.
		finish(Bindings.createDoubleBinding(() -> text.getLayoutBounds().getCenterX(), text.layoutBoundsProperty()),
				Bindings.createDoubleBinding(() -> text.getLayoutBounds().getCenterY(), text.layoutBoundsProperty()));
	}

	public static TextNode create(SlideEditorApi handler, DraggableTextDto dto) {
		TextNode node = new TextNode(handler, dto.getText(), dto.getX(), dto.getY(), dto.getFontSize());
		node.fromDto(dto);
		return node;
	}

	@Override
	public DraggableObjectDto toDto() {
		// The size is read back from the current font, so font sizes set by SHEER or an animation
		// are saved.
		DraggableTextDto dto = new DraggableTextDto(text.getText(), text.getX(), text.getY(), text.getFont().getSize());
		toDto(dto);
		return dto;
	}

	/** The text takes the chosen colour whether filling or stroking. */
	@Override
	public void setFill(Paint value, double width, boolean change) {
		text.setFill(value);
		super.setFill(value, width, change);
	}

	@Override
	public void setStroke(Paint value, double width, boolean change) {
		// The stroke colour also goes to setFill, because the text is only filled.
		text.setFill(value);
		super.setStroke(value, width, change);
	}

	/** SHEER on a text changes its font size. */
	@Override
	protected void moveBy(int changeX, int changeY) {
		// Only the vertical drag counts, and the size never drops below 1: size 12 dragged up by
		// 20 gives -8, which is clamped to 1.
		text.setFont(Font.font(Math.max(1, text.getFont().getSize() + changeY)));
		eventHandler.fireChange(getId(), PathType.SIZE);
	}

	@Override
	List<KeyValue> keyValuesTo(DraggableObjectDto dto) {
		// Null makes buildTransitions skip this object when the target DTO is not text.
		if (!(dto instanceof DraggableTextDto to)) {
			return null;
		}
		List<KeyValue> keyValues = new ArrayList<>();
		addKeyValue(keyValues, text.xProperty(), to.getX());
		addKeyValue(keyValues, text.yProperty(), to.getY());
		// The font is compared and set directly because addKeyValue only takes a DoubleProperty.
		if (text.getFont().getSize() != to.getFontSize()) {
			keyValues.add(new KeyValue(text.fontProperty(), Font.font(to.getFontSize())));
		}
		return keyValues;
	}
}
