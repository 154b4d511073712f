import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

// класс данных книги: настройки и тексты из jar-файла

public final class TextData {

   static String title;          // название книги
   static String[] menuItems;    // названия пунктов меню
   static int itemCount;         // число пунктов
   static String numberText;     // таблица цветов
   static String specText;       // настройки шрифта
   static String text;           // текст выбранного пункта
   static int textLength;        // длина текста

   // Читаем настройки книги
   public final void load() {
      // Trim drops spaces and line breaks around the title, so a trailing newline in the file
      // never reaches the screen.
      title = read("/title.txt").trim();
      numberText = read("/colors.txt");
      specText = read("/font.txt");

      // Пункты меню - по одному на строку
      String menu = read("/menu.txt");
      Vector items = new Vector();
      int s = 0;
      // A trailing newline ends the loop without adding an empty item, but a blank line in the
      // middle does become an empty item. An empty file gives zero items.
      while (s < menu.length()) {
         int e = menu.indexOf('\n', s);
         if (e == -1) {
            e = menu.length();
         }
         // Trim also removes the '\r' left by CRLF line ends.
         items.addElement(menu.substring(s, e).trim());
         s = e + 1;
      }
      itemCount = items.size();
      menuItems = new String[itemCount];
      items.copyInto(menuItems);
   }

   // Читаем текст пункта, выбранного в меню
   public final void loadHeader() {
      // The file name is the selected number, e.g. selected 2 reads "/2.txt".
      text = read("/" + MenuCanvas.selected + ".txt");
      textLength = text.length();
   }

   // Читаем файл из jar-а в кодировке UTF-8
   private String read(String name) {
      StringBuffer buf = new StringBuffer();
      try {
         InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream(name), "UTF-8");
         int c;
         while ((c = in.read()) != -1) {
            // The reader returns one UTF-16 char per read, so the cast loses nothing.
            buf.append((char) c);
         }
         in.close();
      } catch (IOException e) {
         // On a read error the text read so far, possibly empty, is still returned.
         System.out.println("Не прочитан файл " + name);
      }
      return buf.toString();
   }
}
