package com.torvibex.GDI;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one image, centred in the component. Loading an image sizes the component to it.
 */
public class ImageView extends Component {
	private Image image;

	public ImageView (WidgetContainer parent) {
		super(parent, 0, 0, 0, 0);
	}

	public void loadImage (String path) throws IOException {
		image = Image.createImage(path);
		setBounds(x, y, image.getWidth(), image.getHeight());
	}

	public Image getImage () {
		return image;
	}

	public boolean paint () {
		graphics.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		return true;
	}
}
