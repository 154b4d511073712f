/*
 * Drives the LSa midlet end to end inside a headless MicroEmulator. start launches it and waits
 * for MenuCanvas, then each test sends key codes or taps through DisplayAccess and compares the
 * device's screen image against reference drawings. The key and tap helpers follow each input with
 * settle, which drains the event thread and repaints, so a later screen read shows the result of
 * all earlier input. Row and bar positions are derived from the font height ch, and colours come
 * from NumberTable.values in groups of three.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceFactory;

// Задачи LSa: мидлет в MicroEmulator без окна, клавиши и касания идут через хост
public class LSaTest {

   private LSa midlet;
   /**
    * Screen width, screen height and the height of the book font, all set in start and used by the
    * geometry helpers.
    */
   private int w, h, ch;

   @Before
   public void start() throws Exception {
      // Launches LSa through the system class loader, which also loads this test, so the static
      // fields the tests read are the midlet's own.
      Headless.main(new String[] {"--usesystemclassloader", "LSa"});
      midlet = (LSa) MIDletBridge.getCurrentMIDlet();
      Displayable menu = waitFor(MenuCanvas.class);
      w = menu.getWidth();
      h = menu.getHeight();
      // ch is built from the face, style and size that FontSpec holds after startup; the tests
      // assume the midlet draws with this font.
      ch = Font.getFont(FontSpec.face, FontSpec.style, FontSpec.size).getHeight();
   }

   @Test
   public void startShowsMenu() throws Exception {
      assertEquals("Лесные истории", TextData.title);
      assertArrayEquals(new String[] {"Сторожка у реки", "Ночной дождь", "Записка"}, TextData.menuItems);
      assertEquals(Font.FACE_PROPORTIONAL, FontSpec.face);
      int[] screen = screen();
      // The title bar covers rows 0 to ch+2, and its title is drawn in colour index 0.
      assertTrue(topBar(screen, ch + 2, 0, "Лесные истории"));
      // The bottom bar covers rows h-ch+1 to h-1, with the two command labels in the left and
      // right corners.
      assertTrue(rowsMatch(screen, h - ch + 1, h - 1, g -> {
         fill(g, 3, 0, h - ch + 1, w, ch + 1);
         colour(g, 6);
         g.drawString("Выбор", 0, h, Graphics.BOTTOM | Graphics.LEFT);
         g.drawString("Выход", w, h, Graphics.BOTTOM | Graphics.RIGHT);
      }));
      assertEquals(1, highlightedRow(screen));
      for (int row = 1; row <= 3; row++) {
         // Each of the three items has pixels in colour index 18; row 4 has none, because the menu
         // has only three items.
         assertTrue(inRow(screen, row, 18));
      }
      assertFalse(inRow(screen, 4, 18));
   }

   @Test
   public void scrollWrapsBothWays() throws Exception {
      // Per the assertions, -2 moves the highlight one row down and -1 moves it one row up, and
      // MenuCanvas.selected holds the same 1-based number as the highlighted row.
      key(-2);
      assertEquals(2, highlightedRow(screen()));
      // KEY_NUM8 moves from row 2 to row 3; the repeated -2 then wraps from the last row to the
      // first.
      key(Canvas.KEY_NUM8);
      access().keyRepeated(-2);
      assertEquals(1, highlightedRow(screen()));   // после последнего - первый
      assertEquals(1, MenuCanvas.selected);
      key(-1);
      assertEquals(3, highlightedRow(screen()));   // перед первым - последний
      // KEY_NUM2 moves up from row 3 to row 2. A tap 10 pixels below the centre then moves down,
      // and a tap 10 pixels above it moves up.
      key(Canvas.KEY_NUM2);
      tap(w / 2, h / 2 + 10);
      assertEquals(3, MenuCanvas.selected);
      tap(w / 2, h / 2 - 10);
      assertEquals(2, highlightedRow(screen()));
      assertEquals(2, MenuCanvas.selected);
   }

   @Test
   public void openShowsItemText() throws Exception {
      // -2 highlights the second item and -5 opens it in ReaderCanvas.
      key(-2);
      key(-5);
      waitFor(ReaderCanvas.class);
      assertTrue(TextData.text.startsWith("Дождь начался поздно вечером"));
      assertEquals(TextData.text.length(), TextData.textLength);
      int[] page = screen();
      assertTrue(topBar(page, ch, 9, "Ночной дождь"));   // ниже строки ch её закрывает текст
      assertTrue(pageNumber(page, 1));
      assertEquals(textLines(), lines(page));      // длинный текст - страница полна
   }

   @Test
   public void pagesTurnWithinText() throws Exception {
      // KEY_NUM5 opens the highlighted first item.
      key(Canvas.KEY_NUM5);
      waitFor(ReaderCanvas.class);
      int[] first = screen();
      key(-1);                                     // до первой - ничего
      assertArrayEquals(first, screen());
      key(-2);
      int[] second = screen();
      assertTrue(pageNumber(second, 2));
      assertFalse(Arrays.equals(first, second));
      // KEY_NUM8 and KEY_NUM2 turn pages forward and back, like -2 and -1. Taps below and above
      // the centre do the same.
      key(Canvas.KEY_NUM8);
      assertTrue(pageNumber(screen(), 3));
      key(Canvas.KEY_NUM2);
      assertArrayEquals(second, screen());
      tap(w / 2, h / 2 + 10);
      assertTrue(pageNumber(screen(), 3));
      tap(w / 2, h / 2 - 10);
      assertArrayEquals(second, screen());
      // KEY_NUM0 jumps back to the first page from any page.
      key(Canvas.KEY_NUM0);
      assertArrayEquals(first, screen());
      // Pages are counted by turning forward until the image stops changing, capped at 50. The
      // last page must then show its own number and hold fewer lines than a full page.
      int pages = 1;
      int[] last = first;
      while (pages < 50) {
         key(-2);
         int[] next = screen();
         if (Arrays.equals(next, last)) {
            break;                                 // после последней - ничего
         }
         last = next;
         pages++;
      }
      assertTrue(pages > 3 && pages < 50);
      assertTrue(pageNumber(last, pages));
      assertTrue(lines(last) < textLines());
   }

   @Test
   public void backToMenuThenOpenAnother() throws Exception {
      key(-2);
      // -6 opens the highlighted item just as -5 does. -7 in the reader returns to the menu, which
      // highlights row 1 again even though item 2 was open.
      key(-6);
      waitFor(ReaderCanvas.class);
      key(-2);
      key(-7);
      waitFor(MenuCanvas.class);
      assertEquals(1, highlightedRow(screen()));
      assertEquals(1, MenuCanvas.selected);
      // -1 wraps from row 1 to row 3, and the tap on the left command opens that third item.
      key(-1);
      tap(5, h - 3);                               // "Выбор"
      waitFor(ReaderCanvas.class);
      assertTrue(TextData.text.startsWith("Дорогой читатель"));
      int[] page = screen();
      assertTrue(pageNumber(page, 1));
      assertTrue(lines(page) < textLines());       // короткий текст - одна страница
      tap(w - 5, h - 3);                           // "Назад"
      waitFor(MenuCanvas.class);
      assertEquals(1, highlightedRow(screen()));
      key(-2);
      // Pausing and restarting moves the highlight from row 2 back to row 1.
      MIDletBridge.getMIDletAccess(midlet).pauseApp();
      MIDletBridge.getMIDletAccess(midlet).startApp();   // после паузы - снова меню
      assertEquals(1, highlightedRow(screen()));
      key(-5);                                     // открывается выделенный пункт
      waitFor(ReaderCanvas.class);
      assertTrue(TextData.text.startsWith("На высоком берегу"));
   }

   @Test
   public void exitHandsBackToHost() throws Exception {
      // -7 on the menu closes the midlet. start then relaunches it, so the tap on the right
      // command can be checked as well.
      access().keyPressed(-7);
      waitForExit();
      start();
      access().pointerPressed(w - 5, h - 3);       // "Выход"
      waitForExit();
   }

   // --- хост ---

   private DisplayAccess access() {
      return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
   }

   private Displayable current() {
      return Display.getDisplay(midlet).getCurrent();
   }

   // ждём до 10 секунд, пока хост не придёт к условию
   private static void await(BooleanSupplier done) throws InterruptedException {
      // Polls every 25 ms up to 400 times, then asserts once more, so a timeout fails the test.
      for (int k = 0; k < 400 && !done.getAsBoolean(); k++) {
         Thread.sleep(25);
      }
      assertTrue(done.getAsBoolean());
   }

   private Displayable waitFor(Class<?> screen) throws InterruptedException {
      await(() -> screen.isInstance(current()));
      return current();
   }

   // действие в потоке событий хоста; ждём, пока оно и всё, что до него, пройдёт
   private void serially(Runnable action) throws InterruptedException {
      CountDownLatch done = new CountDownLatch(1);
      // callSerially queues the action behind events that are already pending. finally counts the
      // latch down even if the action throws, so the 20-second wait ends either way.
      Display.getDisplay(midlet).callSerially(() -> {
         try {
            action.run();
         } finally {
            done.countDown();
         }
      });
      assertTrue(done.await(20, TimeUnit.SECONDS));
   }

   // ждём, пока хост разберёт события и перерисует экран
   private void settle() throws InterruptedException {
      serially(() -> { });
      // serviceRepaints makes any repaint requested by the handled events finish before the screen
      // is read.
      access().serviceRepaints();
   }

   private void key(int code) throws InterruptedException {
      access().keyPressed(code);
      settle();
   }

   private void tap(int x, int y) throws InterruptedException {
      access().pointerPressed(x, y);
      settle();
   }

   // мидлет закрыт, когда хост показал свой Launcher
   private void waitForExit() throws InterruptedException {
      await(() -> {
         MIDlet host = MIDletBridge.getCurrentMIDlet();   // Display хоста не создаём, только читаем
         // The host counts as back once the Launcher midlet is current and its display is showing
         // a screen.
         DisplayAccess shown = host instanceof Launcher ? MIDletBridge.getMIDletAccess(host).getDisplayAccess() : null;
         return shown != null && shown.getCurrent() != null;
      });
   }

   // --- экран ---

   // то, что хост показал на экране телефона
   private int[] screen() throws InterruptedException {
      settle();
      // Reads the emulated device's display image, so it holds what the host actually showed and
      // not just one canvas.
      return pixels(DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage());
   }

   private int[] pixels(Image img) {
      // Row-major ARGB array: pixel (x, y) is at index y*w + x, which the row-range helpers rely
      // on.
      int[] rgb = new int[w * h];
      img.getRGB(rgb, 0, w, 0, 0, w, h);
      return rgb;
   }

   private static void colour(Graphics g, int k) {
      // Index k selects the red, green and blue values at k, k+1 and k+2 of the colour table.
      g.setColor(NumberTable.values[k], NumberTable.values[k + 1], NumberTable.values[k + 2]);
   }

   private static void fill(Graphics g, int k, int x, int y, int width, int height) {
      colour(g, k);
      g.fillRect(x, y, width, height);
   }

   // строки экрана top..bottom совпадают с нарисованным заново
   private boolean rowsMatch(int[] screen, int top, int bottom, Consumer<Graphics> draw) {
      // The reference is drawn on a fresh w by h image and only rows top to bottom are compared,
      // so anything outside them is ignored.
      Image img = Image.createImage(w, h);
      draw.accept(img.getGraphics());
      int[] ref = pixels(img);
      return Arrays.equals(Arrays.copyOfRange(screen, top * w, (bottom + 1) * w),
                           Arrays.copyOfRange(ref, top * w, (bottom + 1) * w));
   }

   // есть ли в строках top..bottom, правее полосы-индикатора, точки цвета k таблицы
   private boolean has(int[] screen, int top, int bottom, int k) {
      // Packs the table entry as opaque ARGB in the form getRGB returns; for example, 7, 128, 255
      // gives 0xFF0780FF.
      int c = 0xFF000000 | NumberTable.values[k] << 16 | NumberTable.values[k + 1] << 8 | NumberTable.values[k + 2];
      for (int p = top * w; p < (bottom + 1) * w; p++) {
         // p % w is the column; columns 0 to 2 are skipped because they hold the indicator strip.
         if (p % w > 2 && screen[p] == c) {
            return true;
         }
      }
      return false;
   }

   // есть ли в строке меню row (с 1) точки цвета k
   private boolean inRow(int[] screen, int row, int k) {
      // Row r spans pixel rows r*ch+3 to (r+1)*ch+2, below the title bar that ends at ch+2; with
      // ch = 16, row 1 covers 19 to 34.
      return has(screen, row * ch + 3, (row + 1) * ch + 2, k);
   }

   // строки 0..bottom верхней полосы с названием цвета k таблицы
   private boolean topBar(int[] screen, int bottom, int k, String title) {
      return rowsMatch(screen, 0, bottom, g -> {
         // The bar is ch+3 pixels high, so it ends at row ch+2, and the title is centred 2 pixels
         // from the top.
         fill(g, 3, 0, 0, w, ch + 3);
         colour(g, k);
         g.drawString(title, w / 2, 2, Graphics.TOP | Graphics.HCENTER);
      });
   }

   // нижняя полоса читалки с номером страницы
   private boolean pageNumber(int[] screen, int page) {
      return rowsMatch(screen, h - ch + 1, h - 1, g -> {
         fill(g, 3, 0, h - ch + 1, w, ch + 1);
         colour(g, 6);
         g.drawString("Назад", w, h, Graphics.BOTTOM | Graphics.RIGHT);
         g.drawString(String.valueOf(page), w / 2, h, Graphics.BOTTOM | Graphics.HCENTER);
      });
   }

   // сколько строк текста помещается на страницу
   private int textLines() {
      // With h = 320 and ch = 16, this gives (320-48)/16+1 = 18 lines.
      return (h - 3 * ch) / ch + 1;
   }

   // сколько строк страницы заняты текстом
   private int lines(int[] screen) {
      int n = 0;
      for (int line = 1; line <= textLines(); line++) {
         // Text line l spans rows l*ch+1 to (l+1)*ch, and it counts when it has pixels in colour
         // index 9.
         n += has(screen, line * ch + 1, (line + 1) * ch, 9) ? 1 : 0;
      }
      return n;
   }

   private int highlightedRow(int[] screen) {
      int found = 0;
      for (int row = 1; row <= TextData.itemCount; row++) {
         // A row counts as highlighted when it has pixels in colour index 12. A second such row
         // fails the assertion, so at most one row is found, and 0 means none.
         if (inRow(screen, row, 12)) {
            assertEquals(0, found);
            found = row;
         }
      }
      return found;
   }
}
