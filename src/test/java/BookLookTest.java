/*
 * Unit tests that put raw settings text into the shared TextData fields and check what NumberTable
 * and FontSpec parse from it. Each case sets the static text first, because the parsers read it
 * from there, and assertFont labels any failure with its spec string.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import javax.microedition.lcdui.Font;
import org.junit.Test;

// Правила вида книги: числа таблицы цветов и слова настроек шрифта
public class BookLookTest {

   @Test
   public void colourTableReadsNumbersBetweenWords() {
      TextData.numberText = "заголовок: 7.128.255.\nфон - 0.64.9.\nконец таблицы цветов\n";
      new NumberTable().parseTable();
      // The test expects the six numbers in reading order, with the words around them ignored, and
      // the slot after them left at 0.
      assertArrayEquals(new int[] {7, 128, 255, 0, 64, 9, 0}, Arrays.copyOf(NumberTable.values, 7));
   }

   @Test
   public void fontSpecWordsAndDefaults() {
      assertFont("monospace.bold.large.", Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
      // Letter case, spaces and a trailing newline around the words are expected not to matter.
      assertFont(" System . Italic . small .\n", Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
      assertFont("proportional.underlined.medium.", Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
      // Unknown words are expected to keep the defaults: medium size for "huge", and proportional
      // face and plain style for "fancy" and "wide".
      assertFont("monospace.plain.huge.", Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      assertFont("fancy.wide.large.", Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
   }

   private static void assertFont(String spec, int face, int style, int size) {
      TextData.specText = spec;
      new FontSpec().parseSpec();
      assertEquals(spec, face, FontSpec.face);
      assertEquals(spec, style, FontSpec.style);
      assertEquals(spec, size, FontSpec.size);
   }
}
