/*
 * Starts the Gluon mobile app: main hands off to launch, and init registers the home view, built
 * from a new PrimaryPresenter, and a "SlideSetting" layer. That layer's popup is wired to the
 * shared PrimaryPresenter.PRIMARY_PRESENTER instance. getRootDir gives the folder under the user's
 * home directory where media files are kept.
 */
package com.jalderel.animation;

import com.jalderel.animation.views.PrimaryPresenter;
import com.jalderel.animation.views.primary.SlideSettingView;
import com.gluonhq.charm.glisten.application.MobileApplication;

import java.io.File;

public final class AnimationApplication extends MobileApplication {

	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * The folder that keeps voices, images and recordings, made if missing.
	 */
	public static File getRootDir() {
		final File dir = new File(System.getProperty("user.home"), ".jalderel-animation");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	@Override
	public void init() {
		addViewFactory(HOME_VIEW, () -> new PrimaryPresenter().getView());
		addLayerFactory("SlideSetting", () -> {
			final SlideSettingView settings = new SlideSettingView();
			settings.setPresenter(PrimaryPresenter.PRIMARY_PRESENTER);
			return settings.getPopup();
		});
	}
}
