package app.slide;

import alignment.AnchorHandle;
import alignment.AnchorType;

public interface EditorHost {
	AnchorHandle createHandle(Object ownerObject, double posX, double posY, double baseRadius, double radiusDelta);

	boolean hitTest(double x, double y);

	void addHandle(AnchorHandle handle);

	void clearHandles();

	String getLabel();

	void setEditable(boolean e);

	void linkHandles(String otherLabel, AnchorType meCode, String otherType, AnchorType otherCode);
}
