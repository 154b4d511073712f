/*
 * MIDlet that switches the display between the menu and the text reader, building a fresh canvas
 * on each switch. The constructor stores the instance in a static field so the canvases can call
 * glav, vivod_texts and exit without a reference. startApp, which MIDP also calls on resume,
 * always returns to a new menu.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Главный класс мидлета: переключает меню и просмотр текста
public class LSa extends MIDlet {
   
   // цвета задаются в классе NumberTable

   private static Display display;
   private static MenuCanvas menu;
   private static ReaderCanvas reading_text;
   private static LSa midlet_instance;
   
   public LSa() {
       midlet_instance = this;
   }

   public void startApp()
   {
      glav();
   }
      
   public void pauseApp()
   {

   }

   public void destroyApp(boolean unconditional)
   {
      
   }

   public static void glav() {
      MenuCanvas.selected = 1;           // новое меню выделяет первый пункт
      menu = new MenuCanvas();
      display = Display.getDisplay(midlet_instance);
      display.setCurrent(menu);
   }
   
   public static void vivod_texts() {
      reading_text = new ReaderCanvas();
      display = Display.getDisplay(midlet_instance);
      display.setCurrent(reading_text);
   }
      
   public static void exit() {
      midlet_instance.destroyApp(false);
      midlet_instance.notifyDestroyed();
      midlet_instance = null;
   }
}
