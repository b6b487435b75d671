/*
 * Builds the analyst profile view. It has a header with the analyst's photo, name, firm and star
 * rating; a performance box with a success-rate pie; a box showing the average excess return; and
 * a bottom box holding the stock list. setPictureURL and dataUpdate store the picture base URL and
 * the overview JSON, and loadDefault reads both to create every component, so it has to run after
 * them. dataUpdate also forwards the "stocks" array to the list. The list and both pies are
 * created in the constructor but only receive their data in loadDefault.
 */
package com.evveren.module.analystProfile;

import com.evveren.module.analystEstimate.AnalystPieData;
import com.evveren.module.radar.sector.SectorData;
import com.evveren.module.radar.sector.SectorView;
import com.fendafen.collection.XArray;
import com.fendafen.collection.XJsonObject;
import com.fendafen.component.XActionListener;
import com.fendafen.component.XComponent;
import com.fendafen.component.XEvent;
import com.fendafen.component.XImage;
import com.fendafen.component.XLabel;
import com.fendafen.component.XPage;
import com.fendafen.component.XPanel;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XColor;
import com.fendafen.graphics.XFont;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class AnalystProfilePanel extends XPage implements XActionListener {

    private AnalystProfileModule module = null;
    public AnalystProfileScheme scheme = null;

    protected AnalystProfileList list = null;
    private AnalystProfilePie pieRate = null;
    private AnalystProfilePie pieSector = null;

    private XPage bodyCenter = new XPage();
    private XPage bodyBottom = new XPage();
    /**
     * Nothing in this class reassigns viewName, so dataUpdate always takes the incoming data.
     */
    private XString viewName = new XString("analystActivity");
    public XJsonObject estimateData = new XJsonObject();

    protected SectorData data = null;
    public SectorView sectors = null;
    /**
     * Base address that loadDefault prepends to the expert's picture file name; setPictureURL sets
     * it.
     */
    private XString profileURL = null;

    private XPanel bodyTop = new XPanel(true, 1, 1);

    private XPage bodyTopPage = new XPage();

    private XPanel topRight = new XPanel(false, 1, 1);

    public AnalystProfilePanel(AnalystProfileModule module, AnalystProfileScheme scheme) throws IOException {

        this.module = module;
        this.scheme = scheme;

        this.list = new AnalystProfileList(this.module, this.scheme);

        this.pieRate = new AnalystProfilePie(this.module, this.scheme);

        this.pieSector = new AnalystProfilePie(this.module, this.scheme);

    }

    public void loadDefault() {

        try {

            URL s = null;

            BufferedImage imagePicture = null;
            // The picture address is profileURL joined with expertPictureUrl, falling back to a
            // fixed file name when the key is absent; the empty string makes Java concatenate both
            // values as text.
            URL url = new URL(profileURL + "" + estimateData.getString("expertPictureUrl", "analyst-fallback_tsqr.png"));

            BufferedImage img = null;

            // If reading the image fails, the IOException jumps to the catch before any component
            // is added, so the page stays empty.
            img = ImageIO.read(url);
            XBitmap analystImage = new XBitmap(10, 10, null, null);
            analystImage.setNative(img);

            XLabel analystName = new XLabel(estimateData.getString("analystName", "-"));
            analystName.setForeground(XColor.COLOR_LIGHT);
            analystName.setFont(XFont.bold(18));
            XLabel analystFirm = new XLabel("Analyst at " + estimateData.getString("firmName", "-"));
            analystFirm.setForeground(XColor.COLOR_LIGHT);
            // The rating is split into whole and fractional parts, e.g. 3.7 gives wholePart 3.0
            // and decimalPart of about 0.7.
            double numOfStars = Double.parseDouble(estimateData.getString("numOfStars", "0").getNative());
            double decimalPart = numOfStars % 1;
            double wholePart = numOfStars - decimalPart;

            // Locale.ROOT keeps '.' as the decimal separator so Double.parseDouble can read the
            // text back; rounding UP to two places turns a value like 0.6999999 into 0.7.
            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
            df.setRoundingMode(RoundingMode.UP);
            double decimalfinale = Double.parseDouble(df.format(decimalPart));
            XPanel stars = new XPanel(true, 0, 0);

            // full stars first, then one partial star picked by the fractional part
            for (int i = 0; i < 5; i++) {

                // Worked example with 3.7: three STAR5 images, then STAR4 for 0.7. decimalfinale
                // is then reset to 0, so the fifth slot gets STAR1. With 5.0 all five slots are
                // full stars.
                if (wholePart >= 1) {
                    stars.add(new XImage(XBitmap.STAR5));
                    wholePart--;
                } else {

                    // Bands for the partial star: up to 0.09 gives STAR1, up to 0.49 gives STAR2,
                    // up to 0.59 gives STAR3, and up to 0.99 gives STAR4.
                    if (decimalfinale >= 0 && decimalfinale <= 0.09) {
                        stars.add(new XImage(XBitmap.STAR1));
                    } else if (decimalfinale <= 0.49) {
                        stars.add(new XImage(XBitmap.STAR2));
                    } else if (decimalfinale <= 0.59) {
                        stars.add(new XImage(XBitmap.STAR3));
                    } else if (decimalfinale <= 0.99) {
                        stars.add(new XImage(XBitmap.STAR4));
                    }

                    decimalfinale = 0;

                }

            }

            topRight.add(analystName);
            topRight.add(new XSpacer(0, 10));
            topRight.add(analystFirm);
            topRight.add(new XSpacer(0, 10));
            topRight.add(stars);

            bodyTop.setSpacing(10, 10);

            XImage imgICon = new XImage(analystImage);
            // The photo is a square 20% of the module width, using integer arithmetic; a 500-wide
            // module gives a 100×100 icon.
            imgICon.setSize(this.module.getWidth() * 20 / 100, this.module.getWidth() * 20 / 100);

            bodyTop.add(imgICon);
            bodyTop.add(topRight);

            //line separator
            XPanel line = new XPanel(true, 5, 10) {

                @Override
                protected void draw(XGraphics g) {
                    super.draw(g);
                    g.setColor(XColor.COLOR_DARK);
                    g.drawLine(5, 5, this.getWidth() - 10, 5);

                }

            };

            XPanel panel = new XPanel(false, 0, 0, 2, 2);

            XLabel titleRate = new XLabel("Success Rate");
            titleRate.setForeground(XColor.COLOR_ORANGE);
            titleRate.setFont(XFont.bold(13));

            XLabel textRate1 = new XLabel(estimateData.getString("goodRecommendations", "0") + " out of " + estimateData.getString("totalRecommendations", "0") + " recommendations had positive returns");
            textRate1.setForeground(XColor.COLOR_LIGHT);

            XLabel textRate2 = new XLabel("in the year following each stock rating.");
            textRate2.setForeground(XColor.COLOR_LIGHT);

            panel.add(titleRate);
            panel.add(textRate1);
            panel.add(textRate2);

            // panel to show pie rate
            double successRate = Double.parseDouble(estimateData.getString("successRate", "0").getNative());
            // successRate arrives as a fraction. movePointRight(2) turns 0.6543 into 65.43, and
            // rounding UP with no decimals gives 66. The centre text then reads "66.0%".
            DecimalFormat df1 = new DecimalFormat("#");
            df1.setRoundingMode(RoundingMode.UP);
            double successRatefinal = Double.parseDouble(df1.format(BigDecimal.valueOf(successRate).movePointRight(2)));
            XString text2 = new XString(successRatefinal + "%");

            XArray<XString> narrays = new XArray();
            XArray<Double> varrays = new XArray();
            XArray<XColor> carrays = new XArray();

            narrays.add(new XString("success"));
            narrays.add(new XString("fail"));

            varrays.add(successRatefinal);
            // The two slices always add up to 100, so the pie splits into 66 and 34 for the
            // example above.
            varrays.add(100-successRatefinal);

            carrays.add(this.scheme.buyColor);
            carrays.add(XColor.COLOR_LIGHT);

            // The rate pie is 70×70 and shows the percentage text in the buy colour at its centre.
            AnalystPieData pd = new AnalystPieData(new XString("pieRate"), 70, 70, text2, this.scheme.buyColor, narrays, varrays, carrays);

            this.pieRate.setData(pd);

            XPanel rateText = new XPanel(false, 0, 0);
            
            XPage content = new XPage();
            // The pie takes the page centre and the text block sits to its left.
            content.setCenter(this.pieRate);
            content.setLeft(panel);
            
            rateText.add(content);

            //second box to show average return of stock
            XPanel panelReturn = new XPanel(false, 0, 0, 2, 2);

            XLabel titleReturn = new XLabel("Average return");
            titleReturn.setForeground(XColor.COLOR_ORANGE);
            titleReturn.setFont(XFont.bold(13));

            XLabel textReturn1 = new XLabel("Average return of the " + estimateData.getString("totalRecommendations", "0") + " recommendations");
            textReturn1.setForeground(XColor.COLOR_LIGHT);

            XLabel textReturn2 = new XLabel("in the year following each stock rating.");
            textReturn2.setForeground(XColor.COLOR_LIGHT);

            panelReturn.add(titleReturn);
            panelReturn.add(textReturn1);
            panelReturn.add(textReturn2);

            // excess return
            double excessReturn = Double.parseDouble(estimateData.getString("excessReturn", "0").getNative());
            // excessReturn is also a fraction. 0.1234×100 rounds UP to one place as 12.4.
            // RoundingMode.UP rounds away from zero, so -0.0512 becomes -5.2.
            DecimalFormat df2 = new DecimalFormat("#.#");
            df2.setRoundingMode(RoundingMode.UP);
            double excessReturnfinal = Double.parseDouble(df2.format(excessReturn * 100));

            XString text3;

            // Zero counts as non-negative, so a zero return shows as "+0.0%".
            if (excessReturnfinal >= 0) {
                text3 = new XString("+" + excessReturnfinal + "%");
            } else {
                text3 = new XString(excessReturnfinal + "%");
            }

            XLabel valueReturn = new XLabel(text3);
             valueReturn.setSpacing(45, 0);
            valueReturn.setForeground(XColor.COLOR_WHITE);
            valueReturn.setFont(XFont.bold(15));

            XPanel spacer3 = new XPanel(true, 0, 0);

            XPanel panel2 = new XPanel(false, 0, 0);

            spacer3.add(panelReturn);
            // The return value sits in a fixed 140×50 badge between two 20×20 spacers.
            panel2.setSize(140, 50);
            panel2.add(new XSpacer(20, 20));
            panel2.add(valueReturn);
            panel2.add(new XSpacer(20, 20));

            // The badge colour follows the same sign test as the "+" prefix: buy colour for zero
            // or more, sell colour otherwise.
            if(excessReturnfinal>=0){
                panel2.setBackground(this.scheme.buyColor);
            }else{
                panel2.setBackground(this.scheme.sellColor);
            }

            spacer3.add(new XSpacer(20, 0));
            spacer3.add(panel2);

            XPanel returnText = new XPanel(false, 0, 0);
            returnText.add(spacer3);

            //panel to show list stocks chosen by selected analyst
            XPanel panelStocks = new XPanel(false, 0, 0, 2, 2);

            panelStocks.add(this.list);

            //sector pie with fixed sample values
            XArray<XString> nsector = new XArray();
            XArray<Double> vsector = new XArray();
            XArray<XColor> csector = new XArray();

            nsector.add(new XString("something"));
            nsector.add(new XString("success"));
            nsector.add(new XString("fail"));

            vsector.add(30.0);
            vsector.add(15.0);
            vsector.add(55.0);

            csector.add(XColor.COLOR_HYPERLINK);
            csector.add(XColor.COLOR_ORANGE);
            csector.add(XColor.COLOR_GREEN);

            // The sector pie is 120×120 and reuses the excess-return text as its centre label.
            AnalystPieData psector = new AnalystPieData(new XString("pieSector"), 120, 120, text3, this.scheme.buyColor, nsector, vsector, csector);

            this.pieSector.setData(psector);

            XPanel new_line = new XPanel(true, 0, 10) {

                @Override
                protected void draw(XGraphics g) {
                    super.draw(g);
                    g.setColor(XColor.COLOR_DARK);
                    g.drawLine(0, 5, this.getWidth(), 5);
                }

            };

            XPanel panelSector = new XPanel(false, 0, 0, 2, 2);

            XLabel labelSector = new XLabel("35% Services");
            panelSector.add(new_line);
            panelSector.add(labelSector);

            XPanel sectorText = new XPanel(false, 0, 0);

            XPage sinfo = new XPage();
            sinfo.setCenter(this.pieSector);
            sectorText.add(sinfo);

            // The photo row forms the header and the separator line sits below it; this block is
            // the first item in bodyTopPage.
            XPage topInfo = new XPage();
            topInfo.setHeader(bodyTop);
            topInfo.setCenter(line);
            bodyTopPage.add(topInfo);

            // The performance box carries the analyst's name in its title and wraps the
            // success-rate block.
            bodyCenter.setHeader(new dataBox(this.module, this.scheme, 100, 95, false, new XString(" " + estimateData.getString("analystName", "-") + "'s Performance"), rateText, false, false, false));

            bodyCenter.setLeft(new dataBox(this.module, this.scheme, 100, 95, false, new XString(" "), returnText, true, false, false));

            // The bottom box holds the stock list that dataUpdate fills from the "stocks" array.
            bodyBottom.add(new dataBox(this.module, this.scheme, 100, 8, false, new XString(" Stocks Monitored by " + estimateData.getString("analystName", "-")), panelStocks, false, true, true));

            bodyTopPage.add(bodyCenter);

            // The photo and performance sections go in the header, and the stocks box fills the
            // centre.
            this.setHeader(bodyTopPage);
            this.setCenter(bodyBottom);
             
        } catch (MalformedURLException ex) {
            // MalformedURLException must be caught before IOException because it is a subclass of
            // it.
            Logger.getLogger(AnalystProfilePanel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(AnalystProfilePanel.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void dataUpdate(XJsonObject estimateData) {

        // This only stores data and refreshes the stock list; the header labels, stars and pies
        // change only when loadDefault runs again.
        if (viewName.isEqual("analystActivity")) {
            this.estimateData = estimateData;
        }

        this.list.dataUpdate(this.estimateData.getArray("stocks"));
        layout();
    }

    public void updateScheme() {

        this.setBackground(this.scheme.background);

    }

    @Override
    public void onAction(XString action, XComponent src, XEvent event) {
    }

    public void setPictureURL(XJsonObject data) {

        // The "url" field of the picture-store response is used, with a built-in base address when
        // it is missing.
        this.profileURL = data.getString("url", "https://az712682.vo.msecnd.net/expert-pictures/");

    }
}
