package org.bukkit.map;

import java.awt.Image;
import java.awt.image.BufferedImage;

/** Stand-in for Bukkit's MapCanvas: the 128 x 128 pixels of a map. */
public class MapCanvas {
    public final BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);

    public void drawImage(int x, int y, Image image) {
        this.image.getGraphics().drawImage(image, x, y, null);
    }
}
