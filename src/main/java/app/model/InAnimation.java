package app.model;

import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * How an object comes onto a slide; each ends with the object visible in place.
 */
public enum InAnimation {
	FadeIn("淡入", false), FlyIn("飞入", true), SCRIBE("手绘", false);

	private final String name;
	private final boolean length;

	InAnimation(String name, boolean length) {
		this.name = name;
		this.length = length;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return true when the distance field applies
	 */
	public boolean hasLength() {
		return length;
	}

	public Animation createAnimation(Node node, Duration time, double length) {
		FadeTransition fade = new FadeTransition(time, node);
		fade.setFromValue(0);
		fade.setToValue(1);
		if (this != FlyIn) {
			return fade;
		}
		TranslateTransition fly = new TranslateTransition(time, node);
		fly.setFromX(-length);
		fly.setToX(0);
		return new ParallelTransition(fade, fly);
	}

	public static InAnimation fromName(String name) {
		for (InAnimation item : values()) {
			if (item.name.equals(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * @param custom the object can be drawn by hand (SCRIBE)
	 */
	public static List<String> namesFor(boolean custom) {
		List<String> names = new ArrayList<>();
		for (InAnimation item : values()) {
			if (custom || item != SCRIBE) {
				names.add(item.name);
			}
		}
		return names;
	}
}
