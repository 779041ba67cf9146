/*
 * Stand-in (stubs/) do codificador GIF externo Acme.JPM.Encoders.GifEncoder,
 * que nenhum repositório serve. Tem só o que BuildVariants chama e repassa o
 * trabalho ao escritor GIF do JDK (javax.imageio).
 */
package Acme.JPM.Encoders;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Codifica uma imagem em formato GIF num stream de sa&iacute;da.
 */
public class GifEncoder {
  private final Image img;
  private final OutputStream out;

  public GifEncoder(Image img, OutputStream out) {
    this.img = img;
    this.out = out;
  }

  /**
   * Grava a imagem no stream; o stream n&atilde;o &eacute; fechado.
   */
  public void encode() throws IOException {
    BufferedImage bi;
    if (img instanceof BufferedImage) {
      bi = (BufferedImage) img;
    }
    else {
      bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = bi.createGraphics();
      g2d.drawImage(img, 0, 0, null);
      g2d.dispose();
    }
    ImageIO.write(bi, "gif", out);
  }
}
