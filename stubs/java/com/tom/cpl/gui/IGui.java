/*
 * Stand-in for CPL's IGui, the screen CPM's frames draw on: it measures text and paints boxes, text
 * and textures into an image that can be saved as a PNG. Textures are blank (white), so a texture
 * shows as its tint colour.
 */
package com.tom.cpl.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class IGui {
    private final BufferedImage image;
    private final Graphics2D g;

    public IGui(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
    }

    public int textWidth(String text) {
        return g.getFontMetrics().stringWidth(text);
    }

    public void drawBox(int x, int y, int w, int h, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(x, y, w, h);
    }

    public void drawText(int x, int y, String text, int color) {
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + g.getFontMetrics().getAscent() - 1);
    }

    public void drawTexture(int x, int y, int w, int h, int u, int v, String texture, int color) {
        drawBox(x, y, w, h, color);
    }

    public void save(Path png) throws IOException {
        ImageIO.write(image, "png", png.toFile());
    }
}
