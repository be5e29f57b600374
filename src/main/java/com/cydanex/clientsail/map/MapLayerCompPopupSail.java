/*
 * Draws an information box on a map canvas next to each competitor marked for a popup, filled with
 * rows from a column list that readParams loads. For each such competitor that has a current GPS
 * position, drawMapLayer projects the position into view coordinates and finds the competitor's
 * entry in its event class's result list. It then measures the rows to size the box and picks a
 * corner image from the screen quadrant the competitor is in. It stretches that image as the
 * background and draws the text rows and the optional competitor image inside. Nothing is drawn
 * until readParams has set the columns, and the viewPoint and font fields are overwritten for
 * every competitor drawn.
 */
package com.cydanex.clientsail.map;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.EventClass;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;
import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.PopupSettingsReader;
import com.cydanex.client.gui.StretchImagePainter;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.client.map.IMarker;
import com.cydanex.clientsail.data.BoatRaceData;
import com.cydanex.clientsail.data.ResultListBoat;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.swing.ImageIcon;

public class MapLayerCompPopupSail implements IMapLayer {

    private List<Competitor> competitors;
    private ClientEventRaceData raceData;
    private Font textFont;
    private Font headerFont;
    /**
     * Reused for each competitor as the destination of the projection transform, so it holds only
     * the last drawn position.
     */
    private Point2D viewPoint = null;
    private boolean visible = true;
    /**
     * Default layer ordering value, replaced only through setZOrder.
     */
    private int zOrder = 110;
    private Image topRightImage;
    private Image topLeftImage;
    private Image bottomLeftImage;
    private Image bottomRightImage;
    /**
     * Stays null until readParams runs; while null, drawMapLayer draws no popups at all.
     */
    private Vector<IColumnData> columns;

    /**
     * Keeps references to the competitor list and race data, and loads the four corner background
     * images from classpath resources.
     */
    public MapLayerCompPopupSail(List<Competitor> competitors, IMarker dragMarker, BoatRaceData mtRaceData,
            ClientEventRaceData raceData, long dateLong) {
        this.competitors = competitors;
        this.raceData = raceData;
        viewPoint = new Point2D.Double();
        topRightImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/cydanex/client/gui/res/box-top-right.png"));
        topLeftImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/cydanex/client/gui/res/box-top-left.png"));
        bottomRightImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/cydanex/client/gui/res/box-bottom-right.png"));
        bottomLeftImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/cydanex/client/gui/res/box-bottom-left.png"));
    }

    public void drawMapLayer(Graphics2D g2d, MTMapCanvas canvas) {
        g2d.setPaint(Color.BLACK);
        // Sorts the caller's list in place by the competitors' natural order, which sets the
        // drawing order; a popup drawn later covers an earlier one where they overlap.
        Collections.sort(competitors);
        for (Iterator<Competitor> competitorIterator = competitors.iterator(); competitorIterator.hasNext();) {
            Competitor competitor = competitorIterator.next();
            if (competitor.isSelectedforpopup()) {
                GPSPos gpsPos = competitor.getCurrentGPS();
                if (gpsPos == null) {
                    continue;
                }
                if (columns != null) {
                    AffineTransform affinetransform = canvas.getProjToViewTransform();
                    // Writes the view-space position into the shared viewPoint instead of
                    // allocating a new point.
                    affinetransform.transform(gpsPos.proj, viewPoint);
                    // Both fonts are derived from whatever font the graphics context holds at this
                    // point, so they follow its font family.
                    textFont = g2d.getFont().deriveFont(10F);
                    headerFont = g2d.getFont().deriveFont(Font.BOLD, 12F);
                    g2d.setFont(textFont);
                    UUID uuid = UUID.fromString(competitor.getClassUUID());
                    EventClass eventClass = raceData.eventClassesMap.get(uuid);
                    ResultListBoat resultList = (ResultListBoat) eventClass.getResultList();
                    IResultItem competitorResult = null;
                    IResultItem iresult;
                    Competitor resultComp;
                    Iterator<IResultItem> resultIterator = resultList.getResults().iterator();
                    // Linear search that keeps the first result whose competitor equals this one;
                    // a competitor with no result gets no popup.
                    while (resultIterator.hasNext()) {
                        iresult = resultIterator.next();
                        resultComp = iresult.getCompetitor();
                        if (resultComp.equals(competitor)) {
                            competitorResult = iresult;
                            break;
                        }
                    }
                    if (competitorResult == null) {
                        continue;
                    }
                    ImageIcon imageIcon = null;
                    int imgx = 0;
                    int imgy = 0;
                    int imgwidth = 0;
                    int imgheight = 0;
                    if (competitor.getCompImage() != null) {
                        imageIcon = competitor.getCompImage();
                        imgwidth = imageIcon.getIconWidth();
                        imgheight = imageIcon.getIconHeight();
                    }
                    // The popup opens towards the canvas centre, depending on the quadrant of the competitor
                    String corner = "TOPRIGHT";
                    // Example: on an 800x600 canvas the centre is (400, 300); a point at (100,
                    // 500) gives BOTTOMLEFT. A point in the upper right quadrant, or one lying
                    // exactly on a centre line, keeps TOPRIGHT because the comparisons are strict.
                    double w = canvas.getWidth();
                    w /= 2D;
                    double h = canvas.getHeight();
                    h /= 2D;
                    if (viewPoint.getX() < w && viewPoint.getY() < h) {
                        corner = "TOPLEFT";
                    }
                    if (viewPoint.getX() < w && viewPoint.getY() > h) {
                        corner = "BOTTOMLEFT";
                    }
                    if (viewPoint.getX() > w && viewPoint.getY() > h) {
                        corner = "BOTTOMRIGHT";
                    }
                    int col = 0;
                    int maxLength = 0;
                    String header = "";
                    Iterator<IColumnData> columnIterator = columns.iterator();
                    // Measuring pass: the first row uses the bold header font and the rest use the
                    // text font. maxLength ends as the widest rendered string. An empty header
                    // measures only the value, and a failing getValue measures "header:" instead.
                    do {
                        if (!columnIterator.hasNext()) {
                            break;
                        }
                        IColumnData columnData = columnIterator.next();
                        if (col == 0) {
                            g2d.setFont(headerFont);
                        } else {
                            g2d.setFont(textFont);
                        }
                        header = (String) columnData.getHeader();
                        try {
                            if (header == null) {
                                header = "";
                            }
                            if (header.equals("")) {
                                maxLength = Math.max(maxLength, g2d.getFontMetrics().stringWidth(String.valueOf(columnData.getValue(competitorResult))));
                            } else {
                                maxLength = Math.max(maxLength, g2d.getFontMetrics().stringWidth(header + ": " + String.valueOf(columnData.getValue(competitorResult))));
                            }
                        } catch (Exception ex) {
                            maxLength = Math.max(maxLength, g2d.getFontMetrics().stringWidth(header + ":"));
                        }
                        col++;
                    } while (true);
                    // The icon sits to the right of the text. Example: maxLength 120 with a 40x50
                    // icon gives imgx 130 and maxLength 165. The box width is then 195 and the
                    // height is max(105, 80) = 105.
                    if (imageIcon != null) {
                        imgx = maxLength + 10;
                        maxLength += imgwidth + 5;
                    }
                    // The height does not depend on the number of rows; only a tall icon makes the
                    // box taller.
                    int height = 105;
                    if (imageIcon != null) {
                        height = Math.max(105, imgheight + 30);
                    }
                    int width = maxLength + 30;
                    int xDisplacement = 0;
                    int yDisplacement = 0;
                    int dx = 0;
                    int dy = 0;
                    Image image;
                    Insets destInsets;
                    // Each corner anchors the box so that it extends from the competitor towards
                    // the canvas centre. Negative displacements shift the box left by its width or
                    // up by its height. dx and dy place the first text baseline inside the box,
                    // past the pointer side of the image.
                    if (corner.equals("TOPRIGHT")) {
                        image = topRightImage;
                        destInsets = new Insets(11, 4, 4, 20);
                        yDisplacement = 0;
                        dy = 23;
                        xDisplacement = -width;
                        dx = -width + 6;
                    } else if (corner.equals("TOPLEFT")) {
                        image = topLeftImage;
                        destInsets = new Insets(11, 20, 4, 4);
                        yDisplacement = 0;
                        dy = 23;
                        xDisplacement = 0;
                        dx = 18;
                    } else if (corner.equals("BOTTOMLEFT")) {
                        image = bottomLeftImage;
                        destInsets = new Insets(4, 20, 11, 4);
                        yDisplacement = -height;
                        dy = -height + 15;
                        xDisplacement = 0;
                        dx = 18;
                    } else {
                        image = bottomRightImage;
                        destInsets = new Insets(4, 4, 11, 20);
                        yDisplacement = -height;
                        dy = -height + 15;
                        xDisplacement = -width;
                        dx = -width + 6;
                    }
                    // The same insets are passed for source and destination, so the image borders
                    // keep their size while the middle stretches to width by height.
                    StretchImagePainter renderer = new StretchImagePainter(false, true, null, destInsets, destInsets, image);
                    // Paints the background before the text so that the rows draw on top of it.
                    renderer.paint(g2d, (int) viewPoint.getX() + xDisplacement, (int) viewPoint.getY() + yDisplacement, width, height);
                    // Rows are 10 pixels apart, and after the header row dy grows by 5. Example
                    // with dy 23: row 0 is drawn at y+23, row 1 at y+38 and row 2 at y+48.
                    int row = 0;
                    for (Iterator<IColumnData> rowIterator = columns.iterator(); rowIterator.hasNext();) {
                        IColumnData columnData = rowIterator.next();
                        if (row == 0) {
                            g2d.setFont(headerFont);
                        } else {
                            g2d.setFont(textFont);
                        }
                        header = (String) columnData.getHeader();
                        try {
                            if (header == null) {
                                header = "";
                            }
                            if (header.equals("")) {
                                g2d.drawString(String.valueOf(columnData.getValue(competitorResult)), (int) viewPoint.getX() + dx, (int) viewPoint.getY() + dy + 10 * row);
                            } else {
                                g2d.drawString(header + ": " + String.valueOf(columnData.getValue(competitorResult)), (int) viewPoint.getX() + dx, (int) viewPoint.getY() + dy + 10 * row);
                            }
                        } catch (Exception ex) {
                            // When getValue throws, the row still takes its slot and shows the
                            // header followed by ": ", even when the header is empty.
                            g2d.drawString(header + ": ", (int) viewPoint.getX() + dx, (int) viewPoint.getY() + dy + 10 * row);
                        }
                        if (row == 0) {
                            dy += 5;
                        }
                        row++;
                    }

                    // dy already includes the 5 pixels added after the header row. The icon's top
                    // edge is placed 10 pixels above that adjusted baseline, beside the widest
                    // text.
                    if (imageIcon != null) {
                        AffineTransform tx = new AffineTransform();
                        tx.translate((int) viewPoint.getX() + dx + imgx, (int) viewPoint.getY() + dy - 10);
                        g2d.drawImage(imageIcon.getImage(), tx, null);
                    }
                }
            }
        }
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public int getZOrder() {
        return zOrder;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Always false for this layer.
     */
    public boolean isStatic() {
        return false;
    }

    /**
     * Replaces the popup rows with the vector read for the given key. Its order sets the row
     * order, and its first entry is drawn in the header font.
     */
    public void readParams(ClientParameters sailClientParameters, String key) {
        columns = PopupSettingsReader.getRowVector(sailClientParameters, key);
    }

}
