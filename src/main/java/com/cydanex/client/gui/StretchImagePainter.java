package com.cydanex.client.gui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.ImageObserver;

/**
 * A nine-slice painter: the image's corners keep their size, its edges and centre are stretched
 * (or tiled) to fill the area.
 */
public class StretchImagePainter {
	private final boolean tile;
	private final boolean paintCenter;
	private final ImageObserver observer;
	private final Insets src;
	private final Insets dest;
	private final Image image;

	/**
	 * @param tile repeat the edge and centre parts instead of stretching them
	 * @param paintCenter whether the centre part is painted
	 * @param observer told when the image finishes loading; may be null
	 * @param srcInsets the borders of the image that are not scaled
	 * @param destInsets the size of those borders on screen
	 */
	public StretchImagePainter(boolean tile, boolean paintCenter, ImageObserver observer, Insets srcInsets, Insets destInsets, Image image) {
		this.tile = tile;
		this.paintCenter = paintCenter;
		this.observer = observer;
		this.src = srcInsets;
		this.dest = destInsets;
		this.image = image;
	}

	public void paint(Graphics g, int x, int y, int width, int height) {
		int iw = image.getWidth(observer);
		int ih = image.getHeight(observer);
		if (iw <= 0 || ih <= 0)
			return;
		int[] sx = { 0, src.left, iw - src.right, iw };
		int[] sy = { 0, src.top, ih - src.bottom, ih };
		int[] dx = { x, x + dest.left, x + width - dest.right, x + width };
		int[] dy = { y, y + dest.top, y + height - dest.bottom, y + height };
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				if (row == 1 && col == 1 && !paintCenter)
					continue;
				int pw = sx[col + 1] - sx[col], ph = sy[row + 1] - sy[row];
				if (!tile || pw <= 0 || ph <= 0) {
					g.drawImage(image, dx[col], dy[row], dx[col + 1], dy[row + 1], sx[col], sy[row], sx[col + 1], sy[row + 1], observer);
					continue;
				}
				Graphics clip = g.create();
				clip.clipRect(dx[col], dy[row], dx[col + 1] - dx[col], dy[row + 1] - dy[row]);
				int stepX = col == 1 ? pw : dx[col + 1] - dx[col], stepY = row == 1 ? ph : dy[row + 1] - dy[row];
				for (int ty = dy[row]; ty < dy[row + 1]; ty += Math.max(stepY, 1))
					for (int tx = dx[col]; tx < dx[col + 1]; tx += Math.max(stepX, 1))
						clip.drawImage(image, tx, ty, tx + stepX, ty + stepY, sx[col], sy[row], sx[col + 1], sy[row + 1], observer);
				clip.dispose();
			}
		}
	}
}
