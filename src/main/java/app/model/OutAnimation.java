/*
 * Lists the ways an object can leave a slide under their display names. fromName maps a chosen
 * name back to a constant, and createAnimation builds the matching fade, or a fade plus a sideways
 * move, on the node.
 */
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
 * How an object leaves a slide; each ends with the object gone.
 */
public enum OutAnimation {
	FadeOut("淡出", false), FlyOut("飞出", true);

	private final String name;
	private final boolean length;

	OutAnimation(String name, boolean length) {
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
		fade.setFromValue(1);
		fade.setToValue(0);
		// Only FlyOut adds a move; the length argument is ignored otherwise.
		if (this != FlyOut) {
			return fade;
		}
		TranslateTransition fly = new TranslateTransition(time, node);
		fly.setFromX(0);
		fly.setToX(length);
		ParallelTransition out = new ParallelTransition(fade, fly);
		// The offset is undone when the move ends, so the node is back at its own x for later
		// playback.
		out.setOnFinished(event -> node.setTranslateX(0));
		return out;
	}

	public static OutAnimation fromName(String name) {
		for (OutAnimation item : values()) {
			if (item.name.equals(name)) {
				return item;
			}
		}
		// An unknown name gives null.
		return null;
	}

	public static List<String> names() {
		List<String> names = new ArrayList<>();
		for (OutAnimation item : values()) {
			names.add(item.name);
		}
		return names;
	}
}
