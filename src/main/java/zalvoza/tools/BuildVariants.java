package zalvoza.tools;

import Acme.JPM.Encoders.GifEncoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Classe para a criação de variações de ícones para as diversas situações
 * possíveis de habilitação dos componentes.
 */
public class BuildVariants {

  /**
   * Uso possíveis com relação à linha de comando:
   * <ul>
   * <li> Em modo gráfico, abrindo um file chooser para a seleção de um ou mais
   * arquivos de imagem, respeitando extensões gif, jpg e png;
   *
   * <li> Em modo batch, via linha de comando, variações são geradas para todos
   * os arquivos de imagem especificados na linha de comando.
   * </ul>
   */
  public static void main(String[] args) {
    // Without arguments, the chooser keeps opening, one image per round, until the dialog is
    // cancelled or closed.
    if (args.length == 0) {
      while (true) {
        String filePath = chooseFile();
        if (filePath == null) {
          break;
        }
        buildVariants(filePath);
      }
    }
    else {
      for (int i = 0; i < args.length; i++) {
        buildVariants(args[i]);
      }
    }
    // The explicit exit is needed because the AWT toolkit and Swing dialogs start non-daemon
    // threads that would otherwise keep the JVM running.
    System.exit(0);
  }

  /**
   * Método que abre um file chooser para a seleção de um arquivo de imagem.
   */
  private static String chooseFile() {
    JFileChooser dialog = new JFileChooser(".");
    dialog.setFileFilter(new FileFilter() {
      @Override
      public boolean accept(File f) {
        String name = f.getName().toLowerCase();
        // Directories are accepted so the user can navigate into them, and the extension test
        // ignores case.
        if (name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || f.isDirectory()) {
          return true;
        }
        return false;
      }
      @Override
      public String getDescription() {
        return "Image files";
      }
    });
    int resp = dialog.showOpenDialog(null);
    if (resp == JFileChooser.APPROVE_OPTION) {
      return dialog.getSelectedFile().getAbsolutePath();
    }
    return null;
  }

  /**
   * Método que gera as variações de um ícone dado por uma imagem de nome
   * filePath.
   *
   * @param filePath O caminho para o arquivo de imagem ícone base do conjunto
   * de variações..
   */
  private static void buildVariants(String filePath) {
    ImageData imageData = loadImage(filePath);
    if (imageData == null) {
      return;
    }
    for (int i = 0; i < variants.length; i++ ) {
      System.out.println("Gerando "+variants[i].suffix+"...");
      buildVariant(imageData, variants[i]);
    }
  }

  /**
   * Método que acessa o arquivo que contém a imagem para ícone.
   *
   * @param filePath O caminho para o arquivo de imagem
   */
  private static ImageData loadImage(String filePath) {
    System.out.print("Carregando " + filePath );
    ImageData imageData = new ImageData();
    Observer observer = new Observer(imageData);
    imageData.path = filePath;
    // Toolkit.getImage loads asynchronously, so width and height may still be -1 here. The
    // observer fills them in as WIDTH and HEIGHT updates arrive.
    imageData.img = Toolkit.getDefaultToolkit().getImage(filePath);
    imageData.width = imageData.img.getWidth(observer);
    imageData.height = imageData.img.getHeight(observer);
    // Polls once a second until ALLBITS, ERROR or ABORT is reported. An interrupt only prints its
    // trace, and the wait goes on.
    while (!observer.isReady()) {
      try {
        Thread.sleep(1000);
        System.out.print(".");
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    System.out.println();
    if (observer.hasFailed()) {
      System.out.println("Erro carregando " + filePath);
      return null;
    }
    // Read again now that loading is over, since an update that arrived while the two calls above
    // ran may have been overwritten by their -1 result.
    imageData.width = imageData.img.getWidth(null);
    imageData.height = imageData.img.getHeight(null);
    return imageData;
  }

  /**
   * Método que gera uma variação de ícone a partir da imagem-base.
   */
  private static void buildVariant(ImageData imageData, Variant variant) {
    Image image = applyFilter(imageData, variant);
    String newFilePath = getVariantPath(imageData, variant);
    try (FileOutputStream fos = new FileOutputStream(newFilePath);
         BufferedOutputStream bos = new BufferedOutputStream(fos)) {
      // The variant is always GIF-encoded, even when the path keeps a .png or .jpg extension.
      GifEncoder encoder = new GifEncoder(image, bos);
      encoder.encode();
      bos.flush();
    } catch (IOException e) {
      e.printStackTrace();
      // A half-written variant would pass for a good one, so it is removed.
      new File(newFilePath).delete();
    }
  }

  /**
   * Método que aplica os filtros para a geração de uma imagem a partir da
   * imagem-base.
   */
  private static Image applyFilter(ImageData imageData, Variant v) {
    BufferedImage img = getBufferedImage(imageData, BufferedImage.TYPE_INT_ARGB);

    // The gray copy holds each pixel's luminance. Drawing onto the zero-filled gray image blends
    // partly transparent pixels with black.
    BufferedImage gry = getBufferedImage(imageData, BufferedImage.TYPE_BYTE_GRAY);

    for (int y = 0; y < imageData.height; y++) {
      for (int x = 0; x < imageData.width; x++) {
        int argb = img.getRGB(x, y);
        float alpha = ((argb & 0xFF000000) >>> 24) / 255f;
        // Fully transparent pixels are left untouched.
        if (alpha == 0) {
          continue;
        }
        int gryRgb = gry.getRGB(x, y) & 0xFF;
        float f = gryRgb / 255f;
        // This curve is monotone and maps gray g in 0..1 to about 0.6..1.0, so icons come out
        // light. For example, g=0 gives 0.6, g=0.5 about 0.65 and g=1 about 1.0001.
        f = (cubicCoef * f * f * f) + (quadCoef * f * f) + (linearCoef * f) + constCoef;

        // Alpha is kept from the source, and only the colour channels are replaced by the tinted
        // gray.
        int a = scale(1, alpha);
        // For example, a black pixel (f=0.6) gives 0.6*255 = 153 per channel in _cut, and about
        // 0.6*205 = 123 in _uc.
        int r = scale(f, v.r);
        int g = scale(f, v.g);
        int b = scale(f, v.b);
        // After scale each channel lies within 0..255, so the shifts need no masking.
        argb = a << 24 | r << 16 | g << 8 | b;
        img.setRGB(x, y, argb);
      }
    }
    return img;
  }

  /**
   * Método que retorna a escala de um matiz de cor.
   */
  private static int scale(float factor, float channel) {
    // The clamp matters because f can slightly exceed 1 for white pixels. The cast truncates, so
    // 0.999*255 gives 254.
    return (int)(Math.min(1, factor * channel) * 255);
  }

  /**
   * Método que retorna o caminho para a variação
   */
  private static String getVariantPath(ImageData imageData, Variant variant) {
    int p = imageData.path.lastIndexOf('.');
    if (p == -1) {
      return imageData.path+variant.suffix;
    }
    // The suffix goes before the last dot, so icons/open.gif with _cut becomes icons/open_cut.gif.
    // Without a dot the suffix is appended.
    return imageData.path.substring(0, p)+variant.suffix+imageData.path.substring(p);
  }

  /**
   * Método que cria um BufferedImage a partir do objeto de imagem base com o tipo
   * passado como argumento
   */
  private static BufferedImage getBufferedImage(ImageData imageData, int type) {
    // Needs the dimensions set by loadImage, because BufferedImage rejects zero or negative sizes.
    BufferedImage img = new BufferedImage(imageData.width, imageData.height, type);
    Graphics2D g2d = img.createGraphics();
    // A null observer is enough because the image is fully loaded before this is called.
    g2d.drawImage(imageData.img, 0, 0, null);
    return img;
  }

  /**
   * Representa uma variante de ícone. Contém o sufixo a ser usado no nome do
   * arquivo e os valores de cor (númerois de ponto flutuante, ou seja, com
   * range de 0 a 1) da máscara de filtro a ser usada para simular uma
   * transparência.
   */
  private static class Variant {
    String suffix;
    float r;
    float g;
    float b;
    float a;
    Variant(String suffix, int r, int g, int b, int a) {
      this.suffix = suffix;
      // Components in 0..255 become 0..1, so 205 gives about 0.804.
      this.r = r / 255f;
      this.g = g / 255f;
      this.b = b / 255f;
      this.a = a / 255f;
    }
  }

  /**
   * Encapsula dados sobre uma imagem que será carregada ou efetivamente está
   * carregada.
   */
  private static class ImageData {
    String path;
    Image img;
    int width;
    int height;
    ImageData() {}
  }

  /**
   * Observador da carga da imagem-base, que deve ser carregada até o final
   * antes de ser utilizada.
   */
  private static class Observer implements ImageObserver {
    private ImageData imageData;
    private boolean ready;
    private boolean failed;
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
      if ((infoflags & ImageObserver.WIDTH) == ImageObserver.WIDTH) {
        imageData.width = width;
      }
      if ((infoflags & ImageObserver.HEIGHT) == ImageObserver.HEIGHT) {
        imageData.height = height;
      }
      // ERROR and ABORT end the loading too, and no ALLBITS follows them.
      if ((infoflags & (ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
        synchronized (this) {
          ready = true;
          failed = (infoflags & ImageObserver.ALLBITS) == 0;
        }
        // Returning false tells the image producer that no further updates are needed.
        return false;
      }
      return true;
    }
    synchronized boolean isReady() {
      return ready;
    }
    synchronized boolean hasFailed() {
      return failed;
    }
    Observer(ImageData imageData) {
      this.imageData = imageData;
      this.ready = false;
    }
  }

  // Variantes de ícones possíveis
  private static Variant[] variants = {
    new Variant("_cut", 255, 255, 255, 40),
    new Variant("_uc", 205, 205, 205, 245),
  };

  // Constantes da função usada para ajustar o matiz
  private static float cubicCoef = 0.6272f;
  private static float quadCoef = -0.3403f;
  private static float linearCoef = 0.1132f;
  private static float constCoef = 0.6f;
}
