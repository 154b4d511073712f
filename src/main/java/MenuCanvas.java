/*
 * Full-screen menu that lists TextData.menuItems with a rounded highlight under the chosen item
 * and a position bar at the left edge, all drawn into an off-screen image that is then copied to
 * the screen. The constructor loads the texts, colours and font settings, and paint builds the
 * font once. Keys and taps change selected, selectedIndex, move, steps and barOffset together, and
 * resetfirstline then repaints. The reader reads the choice through the static selected field.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// главный канвас интерфейса

public final class MenuCanvas extends Canvas {

   private Image doubleBuffer;                   // графический буфер
   private Graphics graphics;                            // пространство

   /**
    * Static so ReaderCanvas can centre its title with it.
    */
   static int screenWidth;                               // длина экрана
   private static int screenHeight;  
   private static int charHeight;   
   /**
    * 1-based, while selectedIndex is 0-based; both scroll methods keep selectedIndex equal to
    * selected - 1.
    */
   static int selected = 1;                      // индекс текущего выбора
   
   // Развертывающий список для скроллинга
   private int i = 0;
   private int selectedIndex = 0;
   private int firstline;
   private int barOffset;
   // смещения для прокрутки
   private int move = 0;
   /**
    * move and steps both start at 0 and always change by opposite amounts, so move + steps stays
    * 0; paint relies on this to shift only the highlight.
    */
   private int steps = 0;
   private boolean work;
   
   private static NumberTable colors = new NumberTable();
   private TextData textData = new TextData();
   private FontSpec fontRead = new FontSpec();
   
   private boolean needsFont;                    // нужно ли задать шрифт
   
   private Font font;                                     // шрифт

   // Инициализируем нужные числа и строки
   public MenuCanvas() {

      setFullScreenMode(true);                  // Устанавливаем полноэкранный режим
      doubleBuffer = Image.createImage(getWidth(), getHeight()); // Создаем двойной буфер.
      graphics = doubleBuffer.getGraphics();        // Создаем графический контекст.
      screenWidth = getWidth();                     // Длина экрана
      screenHeight = getHeight();             // Высота экрана
      
      // These must run before paint, which reads menuItems, itemCount, title, the static
      // NumberTable.values and the FontSpec statics filled here.
      textData.load();
      colors.parseTable();
      fontRead.parseSpec();
      
      barOffset = 0;
      needsFont = true; 
   }
	
   public final void paint(Graphics screen) {                 // Вывожу весь текст на страницу
      Graphics g = graphics;                                   // Рисуем в буфер

      if (needsFont) {                                  // Если шрифт нужно сменить
		font = Font.getFont(fontRead.face, fontRead.style, fontRead.size);
         g.setFont(font);                          // Устанавливаем шрифт
         charHeight = font.getHeight();        // Получаем его высоту
         firstline = charHeight + 3 ;               // Сдвигаем курсор от верхней границы на строку (с небольшим отступом)
         needsFont = false;                             // Запускаем не больше одного раза
      }
      
      // Закрашиваем весь фон
         g.setColor(colors.values[15],colors.values[16],colors.values[17]);
         // Colour triples come from NumberTable.values: 15-17 background, 12-14 highlight and bar,
         // 18-20 items, 3-5 top and bottom bands, 6-8 soft-key labels, 0-2 title.
         g.fillRect(0,0, screenWidth, screenHeight);
       
       g.setColor(colors.values[12],colors.values[13],colors.values[14]);
       
       // The buffer's Graphics keeps its translation between paints, so this shift and the next
       // one add up. Shifting by move puts the highlight top at charHeight+3+move, which is
       // (selected-1)*charHeight lower than the first item. Example: third item with charHeight 16
       // gives move 32 and a highlight top at 51, the third line's y.
       g.translate(0,move);
       
       // The highlight is the chosen item's width plus 5 pixels on each side, centred like the
       // items, one line high, with corner arcs of half a line.
       g.fillRoundRect((screenWidth/2)-(((font.stringWidth(textData.menuItems[selectedIndex]))/2)+5), 
       (charHeight+3), 
       (font.stringWidth(textData.menuItems[selectedIndex])+10) , 
       charHeight,
       HalfMath.half(charHeight),
       HalfMath.half(charHeight) );      
       
       // Brings the total translation back to move + steps, which is 0. The bar, items and bands
       // are therefore drawn unshifted, and the next paint starts from the origin. The bar's y
       // follows barOffset, and its height is one slot of the area between the bands.
       g.translate(0,steps);
         
         // Индикаторная полоса
         g.fillRect(0 , barOffset + charHeight + 2, 2, (screenHeight - (2*charHeight+2) ) / textData.itemCount);
         
         g.setColor(colors.values[18],colors.values[19],colors.values[20]);
         work = true;
         
         // Draws every item from menuItems[0] downwards. It leaves i wrapped to 0 but leaves
         // firstline past the last item, so firstline has to be restored before the next paint.
         while (work) {
            g.drawString(textData.menuItems[i], screenWidth / 2, firstline, Graphics.TOP|Graphics.HCENTER);	
            firstline += charHeight;
            i++;
            if (i == textData.itemCount) {
                i = 0;
                work = false;
            }
         }

         // рисуем полоски и кнопки
       
         g.setColor(colors.values[3] , colors.values[4], colors.values[5]);
	        // The bands are painted after the items, so any item reaching the top or bottom strip
	        // is covered.
	        g.fillRect(0, 0, screenWidth, charHeight+3);
	        g.fillRect(0, screenHeight - charHeight + 1, screenWidth, charHeight+1);
   
	        g.setColor(colors.values[6],colors.values[7],colors.values[8]);
	        g.drawString("Выбор", 0, screenHeight, Graphics.BOTTOM|Graphics.LEFT);
	        g.drawString("Выход", screenWidth, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
			
	        // рисуем название программы
	        g.setColor(colors.values[0], colors.values[1], colors.values[2]);
	        g.drawString(textData.title, screenWidth / 2, 2, Graphics.TOP|Graphics.HCENTER);	
        
         // Отрисовываем все на экран
         screen.drawImage(doubleBuffer, 0, 0, 0);
   }
   
   public final void pointerPressed(int x, int y) {
         
         // The bottom strip, starting 5 pixels above the bottom band, is split at mid-width: the
         // right half exits and the left half opens the reader. The single & evaluates both
         // operands, which gives the same truth value as && here.
         if ((x > (screenWidth/2) ) & (y > (screenHeight - charHeight)-5)) {
             LSa.exit();
         }   
         
         if ((x < (screenWidth/2) ) & (y > (screenHeight - charHeight)-5)) {
             LSa.vivod_texts();
         }
         
         // The upper half below the header scrolls up and the lower half scrolls down; x > 0 only
         // excludes the leftmost column.
         if (( x > 0) & ( y < (screenHeight/2)) & (y > charHeight + 5) ) {
             scrollUp();
         }        
         
         if ( (x > 0) & (y > (screenHeight/2)) & (y < (screenHeight - charHeight) + 5) ) {
             scrollDown();
         }
         resetfirstline();
   }
   
   public final void keyPressed(int code) {

         // -7, -6 and -5 are the soft and centre key codes this code expects. Every key, including
         // these, then also goes through scrollByKey.
         switch(code) {
            case -7: {                // правая софт-клавиша
                LSa.exit();
                break;
            }
            case -6:                  // левая софт-клавиша
            case -5:                  // центральная клавиша
            case Canvas.KEY_NUM5: {
                LSa.vivod_texts();
                break;
            }
         }

         scrollByKey(code);
         resetfirstline();
   }

   /**
    * A held key repeats only the scrolling, never a screen switch.
    */
   public final void keyRepeated(int code) {
      scrollByKey(code);
      resetfirstline();
   }
   
   private void scrollByKey(int code) {
      
      // -1 and -2 count as up and down, alongside the 2 and 8 number keys.
      if ( (code == -1) | (code == Canvas.KEY_NUM2) ) {
          scrollUp(); 
      }
      
      if (code == -2 | code == Canvas.KEY_NUM8) {
           scrollDown();         
      }
   }
   
   private void scrollUp() {
          // Wrap from the first item: everything is shifted by a whole list so the common step
          // below lands on the last item. With 4 items, selected goes 1 to 5 to 4, selectedIndex 4
          // to 3, and move 0 to 4*charHeight to 3*charHeight.
          if (selected == 1) {
              steps -= (textData.itemCount * charHeight);
              move += (textData.itemCount * charHeight);
              selected = (textData.itemCount) + 1;
              selectedIndex = textData.itemCount;
              // Puts barOffset at the bottom of the track, which is
              // itemCount*(screenHeight-2*charHeight)/itemCount = screenHeight-2*charHeight; the
              // step below then lifts it by one slot.
              barOffset = ((textData.itemCount) * (screenHeight -(2*charHeight))) / textData.itemCount;
          }
          selected--;
          steps += charHeight;
          move -= charHeight;
          selectedIndex--;
          // A slot is (screenHeight - 2*charHeight + 4) / itemCount pixels, using integer
          // division. An itemCount of 0 would throw here and in paint.
          barOffset -= (( screenHeight-(2*charHeight)+4))/textData.itemCount;
   }
   
   private void scrollDown() {
          // Wrap from the last item: the values are set one step before the first item, so the
          // common step yields selected 1, selectedIndex 0, move 0 and barOffset 0.
          if (selected == textData.itemCount) {
              steps += (textData.itemCount * charHeight);
              move -= (textData.itemCount * charHeight);
              selected = 0;
              selectedIndex = -1;
              barOffset = -(( screenHeight-(2*charHeight)+4))/textData.itemCount;
          }
          selected++;
          steps -= charHeight;
          move += charHeight;
          selectedIndex++;
          barOffset += ((screenHeight -(2*charHeight)+4 ))/textData.itemCount;
   }
   
   private void resetfirstline() {
          // Restores the first item's y, which paint leaves advanced, before asking for a repaint.
          firstline = charHeight+3;    
          repaint();
   }
}
