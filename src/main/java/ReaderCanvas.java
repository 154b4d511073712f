/*
 * Full-screen reader that lays TextData.text out piece by piece into an off-screen image, one page
 * at a time. On the first paint it runs paginate, which applies the same line-break rules without
 * drawing and stores in pageEnd the count reached each time a page fills. paint then draws from
 * charStart until the page fills, the text ends or charEnd reaches pageEnd[page]. Cursor and
 * position live in static fields, so the constructor resets them. Page keys and taps change page
 * and position, rerun paint on the buffer and call repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// канвас вывода текста на экран

public final class ReaderCanvas extends Canvas {
   
   private Image doubleBuffer;			// графический буфер
   private Graphics graphics;				// графическое пространство

   /**
    * firstPaint makes paint rebuild the font, clear the page and redraw the header, and
    * needsLayout keeps the drawing loop running. The page methods set both before calling paint.
    */
   private boolean firstPaint = true;
   private boolean needsLayout = true;			// флаг верстки
   
   private int charHeight;
   
   /**
    * Pen position: x is the left edge of the next piece and y its baseline, since pieces are drawn
    * with BOTTOM anchoring. x is 10 at a paragraph or text start and 3 after a line break, and
    * several rules read x == 3 as being at line start.
    */
   private static int x = 10;
   private static int y;
  
   /**
    * Index into the per-step symbol array; it is reset at every page break and page change.
    */
   private static int i = 0;
   
   private int screenHeight;
   private int screenWidth;
   
   /**
    * Bounds of the current piece in TextData.text; each step moves charStart to the previous
    * charEnd.
    */
   private static int charEnd = 0;
   private static int charStart = 0;
   
   /**
    * Next free slot in pageEnd. Slot 0 stays 0, so pageEnd[p] is where page p ends and
    * pageEnd[p-1] is where it begins.
    */
   private int nextPageEnd = 1;
   private int page = 1;
   
   /**
    * A text with more page breaks than this array holds throws inside paginate, whose catch then
    * ends the pass.
    */
   private int[] pageEnd = new int[1000];
   
   /**
    * Pieces counted by paginate; the pageEnd values taken from it are later compared with charEnd
    * and copied into it.
    */
   private int charCount = 0;
  
   /**
    * zapis lets paginate record page ends, raschet keeps its loop going, and needsPaging lets
    * paint run paginate once per reader. All three end false after a complete pass.
    */
   private boolean zapis = true;
   private boolean raschet = true;
   private boolean needsPaging = true;
         
   // Буквы алфавита
   private String vowelSet;
   private String consonantSet;
   /**
    * Neighbours of the current piece, filled by loadContext: nextChar to nextChar3 are at charEnd,
    * charEnd+1 and charEnd+2; prevChar and prevChar2 are at charEnd-2 and charEnd-3.
    */
   private static String nextChar;
   private static String nextChar2;
   private static String letterSet;
   private static String prevChar;
   private static String nextChar3;
   private static String prevChar2;
   
   /**
    * Used by a single rule: a letter whose next character is a letter and whose character after
    * that is in this set moves to the next line.
    */
   private String punctuationSet = ".,:;}]{[=+-_)(*?&^%$\u2116#@!";

   private static int symbolWidth;         // Ширина текущего символа
   
   private Font font;

   // Подключаем дополнительные классы
   private MenuCanvas menu = new MenuCanvas();
   private TextData textData = new TextData();
   private static NumberTable colors = new NumberTable();
   private static FontSpec fontRead = new FontSpec();

   // Конструктор читалки
   public ReaderCanvas() {

      setFullScreenMode(true);
      
      // These must run before the first paint, which reads TextData.text, textLength and
      // menuItems.
      textData.load();
      textData.loadHeader();
      
      // Only letters from these two sets trigger the hyphen rules; any other piece gets only the
      // plain overflow wrap.
      vowelSet = "аАеЕёЁиИоОуУыЫэЭюЮяЯ";
      consonantSet = "бБвВгГдДжЖзЗЙйкКлЛмМнНпПрРсСтТфФхХцЦчЧшШщЩьЬъЪ";
                        
      needsLayout = true;
      
      // Static cursor state survives from an earlier reader, so it is reset here; y is set by the
      // first paint.
      x = 10;
      i = 0;
      charEnd = 0;
      charStart = 0;
	  
      screenWidth = getWidth();		// длина экрана
      screenHeight = getHeight();		// высота экрана
            
      // The paint call below reads the colours and font statics. The MenuCanvas built for the menu
      // field has already parsed both once before this body runs.
      colors.parseTable();
      fontRead.parseSpec();
      
      doubleBuffer = Image.createImage(getWidth(), getHeight());     // Задаем двойной буфер.
      graphics = doubleBuffer.getGraphics();  		// Создаем графический контекс.
      // Lays out and draws page 1 into the buffer during construction, so the first screen paint
      // only has to copy it.
      paint(graphics);
   }
   
   /**
    * Line feed that restarts at the paragraph indent of 10 instead of the margin of 3.
    */
   private void newParagraph() {
               y += charHeight;
               x = 10;			
   }
   
   /**
    * Walks the whole text with paint's layout rules but draws nothing, to find where each page
    * starts. Its breaks have to match paint's, or pageEnd will not fit what paint shows. Any
    * exception, for example loadContext reading past the text or pageEnd filling up, leaves the
    * loop and only prints a message.
    */
   private void paginate() {

       // Разбиение текста на страницы
       try {
       while (raschet) {  
       String[] symbol = new String[(TextData.textLength+2)]; 
       charEnd = TextData.text.indexOf("",charStart+1);
       symbol[i] = TextData.text.substring(charStart,charEnd);                // Записали символ
       if (symbol[i].indexOf('\n') == 0) {
           newParagraph();        // новый абзац с отступом
       }
          
       // At line start a space is pulled left by its own width, so the advance below brings x back
       // to 3. A width of 4 gives -1, then 3, so leading spaces take no room.
       if ((x == 3) & (symbol[i].indexOf(" ") == 0)) { 
           x = x - font.stringWidth(symbol[i]);            // если пробел в начале строки
       }
  
       // Если символ - русская буква
       if ((charEnd > 5) & (  (vowelSet.indexOf(symbol[i]) !=  -1) |  (consonantSet.indexOf(symbol[i]) !=  -1) ))  {
            // Проверка переноса по соседним символам
            
            loadContext();
             
           // The hyphen rules apply only to Russian letters with charEnd above 5, which keeps
           // loadContext's read at charEnd-3 in range. They also run only while y is above
           // screenHeight - 2*charHeight + 1. Each rule moves the current letter to a new line
           // when x is within a few of its widths of the right margin and the neighbours match.
           if (y < (screenHeight - 2 * charHeight) + 1) { 
            // Within 5 letter widths, a run of four consonants that starts here moves down as a
            // whole.
            if ((x >= ((screenWidth - 5 * font.stringWidth(symbol[i])) - 3)) &
            (consonantSet.indexOf(symbol[i]) != -1) & (consonantSet.indexOf(nextChar) != -1) &
            (consonantSet.indexOf(nextChar2) != -1) & (consonantSet.indexOf(nextChar3) != -1))  {
                newLine();
            }
           
            // Within 3 widths, a word of three or more letters that starts here, after a space,
            // begins on the next line.
            if ((x >= ((screenWidth - 3 * font.stringWidth(symbol[i])) - 3)) &
            (letterSet.indexOf(symbol[i]) != -1) & (prevChar.indexOf(" ") != -1) &
            (letterSet.indexOf(nextChar) != -1) & (letterSet.indexOf(nextChar2) != -1)) {
                newLine();
            }
            
            // Within 2 widths the finer rules below apply. Their x != 3 tests stop a second break
            // once an earlier rule in the same step has already moved to a new line.
            if (x >= ((screenWidth - 2 * font.stringWidth(symbol[i])) - 3)) {
              if (letterSet.indexOf(symbol[i]) != -1) {
                  if (letterSet.indexOf(nextChar) != -1) {
                      if (punctuationSet.indexOf(nextChar2) != -1)  {
                           newLine();
                      }
                      if ((x != 3) & (prevChar.indexOf(" ") != -1)) {
                          newLine();
                      }
                  }
                  if ((x != 3) & (consonantSet.indexOf(nextChar) != -1) &
                     (nextChar2.indexOf(" ") != -1))  {
                     newLine();
                  }	
              }
              
              // Consonant then vowel breaks before the consonant if a consonant or a space follows
              // the vowel and the character at charEnd-3 is not a space. A consonant between two
              // vowels also breaks.
              if (consonantSet.indexOf(symbol[i]) != -1) {
                  if ((vowelSet.indexOf(nextChar) != -1)) {
                      if ((x != 3) & (consonantSet.indexOf(nextChar2) != -1) & (prevChar2.indexOf(" ") != 0)) {
                          newLine();
                      }
                      if ((x != 3) & (nextChar2.indexOf(" ") != -1))  { 
                          newLine();
                      }
                  }
                  if ((x != 3) & (vowelSet.indexOf(prevChar) != -1) & (vowelSet.indexOf(nextChar) != -1) ) {
                     newLine();
                  }
              }
              
              // A vowel followed by two consonants and a space moves down together with that
              // ending.
              if ((x != 3) & (vowelSet.indexOf(symbol[i]) != -1) & (consonantSet.indexOf(nextChar) != -1) &
              (consonantSet.indexOf(nextChar2) != -1) & (nextChar3.indexOf(" ") != -1) ) {
                  newLine();
              }
            }              
          }
      } 
                                           
      // Counted before the page check, so the count stored for a full page includes the piece that
      // pushed y past the bottom.
      charCount++;    
      // задаем сдвиг курсора
      symbolWidth = font.stringWidth(symbol[i]);
      x += symbolWidth;
                                                                              
      // Plain wrap: once x passes screenWidth - 3 minus the current piece's width, the next piece
      // goes on a new line.
      if (x > ((screenWidth - symbolWidth) -3)) {
         newLine();            // перенос на новую строку
      }    
      i++; 
      charStart = charEnd;	
      // A y beyond the bottom band marks a full page: its count is stored, and the cursor moves to
      // the first text line under the header, 2*charHeight+1.
      if ((y > ((screenHeight - charHeight)+1))) {
          // запоминаем начало следующей страницы
          if (zapis) {
                pageEnd[nextPageEnd] = charCount; 
                nextPageEnd++;
          } 
          x = 3;
          i = 0;
          y = 2*charHeight+1;
      }
      // Reaching the last index ends the pass and resets the position state, so paint starts from
      // the beginning of the text.
      if (charEnd == (TextData.textLength-1) ) {
          x = 3;
          i = 0;
          charStart = 0; 
          charEnd = 0;
          charCount =0;
          zapis = false;
          raschet = false;
      }    
	}
       } catch (Exception e) {
          System.out.println("ПЕРДАК СЛОНА №4");
       }
  }
    
   // Отрисовка страницы и верстка текста
   protected final void paint(Graphics g) {
               
      // Runs on the buffer when firstPaint is set. The constructor and the page methods set it so
      // each page starts on a cleared background with the header.
      if (firstPaint) {
         font = Font.getFont(FontSpec.face, FontSpec.style, FontSpec.size);
         g.setFont(font);
         charHeight = font.getHeight();
         // Baseline of the first text line, leaving room for the header band of charHeight+3.
         y = 2*charHeight+1;       // Сдвигаем курсор на тайтл

         // Закрашиваем весь фон
         g.setColor(colors.values[15],colors.values[16],colors.values[17]);
         g.fillRect(0,0, screenWidth, screenHeight);
	 
         g.setColor(colors.values[3] , colors.values[4], colors.values[5]);
	        g.fillRect(0,0, screenWidth, charHeight+3);    
      
	        // The title is the menu item chosen when the reader opened; selected is 1-based, hence
	        // the -1. It is centred on MenuCanvas.screenWidth, set when the menu field was built.
	        g.setColor(colors.values[9],colors.values[10],colors.values[11]);
			      // выравнивание жесткое по центру
         g.drawString(textData.menuItems[menu.selected - 1], (MenuCanvas.screenWidth / 2), 2, Graphics.TOP|Graphics.HCENTER);   
         firstPaint = false;      
      }  
            
      // Pagination runs only on the first paint, after the font exists, because the rules measure
      // with it. x and y are reset afterwards because paginate moves them, and a complete pass
      // also leaves charStart and charEnd at 0.
      if (needsPaging) {
              x = 10;
              paginate();
              x = 10;
              y= 2*charHeight+1;  
              needsPaging = false;
      }
      
      // верстка текста
      try {
      // Draws pieces with the same tests as paginate. Breaks between letters also draw a hyphen at
      // the pen before moving down, while the two word-start rules move the word without one.
      while (needsLayout) {
          String[] symbol = new String[(TextData.textLength+2)]; 
          if ((y > ((screenHeight - charHeight)+1)) | (charEnd == (TextData.textLength-1) ) ) {
                 System.out.println("ПЕРДАК СЛОНА №3");
                 needsLayout = false;
          }
          
          charEnd = TextData.text.indexOf("",charStart+1);
          symbol[i] = TextData.text.substring(charStart,charEnd);
                
          if (symbol[i].indexOf('\n') == 0) {
            newParagraph();        // новый абзац с отступом
          }
          
          if ((x == 3) & (symbol[i].indexOf(" ") == 0)) {
           x = x - font.stringWidth(symbol[i]);            // если пробел в начале строки
          }
          
         
          if ( (charEnd > 5) & (  (vowelSet.indexOf(symbol[i]) != -1) | (consonantSet.indexOf(symbol[i]) != -1) )) {
           loadContext();
           
           if (y < (screenHeight - 2 * charHeight) + 1) {
            
            if ((x >= ((screenWidth - 5 * font.stringWidth(symbol[i])) - 3)) &
            (consonantSet.indexOf(symbol[i]) != -1) & (consonantSet.indexOf(nextChar) != -1 ) & 
            (consonantSet.indexOf(nextChar2) != -1) & (consonantSet.indexOf(nextChar3) != -1))  {
                newLine();
            }
            
            if ((x >= ((screenWidth - 3 * font.stringWidth(symbol[i])) - 3)) &
            (letterSet.indexOf(symbol[i]) != -1) & (prevChar.indexOf(" ") != -1) &
            (letterSet.indexOf(nextChar) != -1) & (letterSet.indexOf(nextChar2) != -1)) {
                newLine();
            }
                                      
            if (x >= ((screenWidth - 2 * font.stringWidth(symbol[i])) - 3)) {
    
              if (letterSet.indexOf(symbol[i]) != -1) {
          
                  if (letterSet.indexOf(nextChar) != -1) {
                      if (punctuationSet.indexOf(nextChar2) != -1)  {
                           g.drawString("-", x, y, Graphics.BOTTOM|Graphics.LEFT);   
                           newLine();
                      }
                      
                      if ((x != 3) & (prevChar.indexOf(" ") != -1)) {
                          newLine();
                      }
                  }
                  
                  if ((x != 3) & (consonantSet.indexOf(nextChar) != -1) &
                    (nextChar2.indexOf(" ") != -1))  {
                     g.drawString("-", x, y, Graphics.BOTTOM|Graphics.LEFT);   
                     newLine();
                  }	
              }
              
              if (consonantSet.indexOf(symbol[i]) != -1) {
              
                  if ((vowelSet.indexOf(nextChar) != -1)) {
                      if ((x != 3) & (consonantSet.indexOf(nextChar2) != -1) & (prevChar2.indexOf(" ") != 0)) {
              
                          g.drawString("-", x, y, Graphics.BOTTOM|Graphics.LEFT);   
                          newLine();
                      }
                      
                      if ((x != 3) & (nextChar2.indexOf(" ") != -1))  {
                          g.drawString("-", x, y, Graphics.BOTTOM|Graphics.LEFT);   
                          newLine();
                      }
                  }
                  
                  if ((x != 3) & (vowelSet.indexOf(prevChar) != -1) & (vowelSet.indexOf(nextChar) != -1) ) {
                     g.drawString("-", x, y, Graphics.BOTTOM|Graphics.LEFT); 
                     newLine();
                  }
                  
              }
              
              if ((x != 3) & (vowelSet.indexOf(symbol[i]) != -1) & (consonantSet.indexOf(nextChar) != -1) &
              (consonantSet.indexOf(nextChar2) != -1) & (nextChar3.indexOf(" ") != -1) ) {
                  g.drawString("-", x, y, Graphics.BOTTOM|Graphics.LEFT);   
                  newLine();
              }
           }
          }
         }
                                    
         // Drawn with BOTTOM|LEFT, so y is the baseline of the current line.
         g.drawString(symbol[i],x,y, Graphics.BOTTOM|Graphics.LEFT);
    // задаем сдвиг курсора
         symbolWidth = font.stringWidth(symbol[i]);
         x += symbolWidth;
         
   // Overflow wrap: if the letter just drawn ends past the margin and the next two characters are
   // both letters, in any vowel and consonant mix, a hyphen follows it. The line breaks either
   // way.
   if (x > ((screenWidth - symbolWidth) -3)) {
      if ((vowelSet.indexOf(symbol[i]) != -1) | (consonantSet.indexOf(symbol[i]) != -1)) {
          loadContext();
 
          if ( (consonantSet.indexOf(nextChar) != -1) & (vowelSet.indexOf(nextChar2) != -1) ) {
              g.drawString("-", x, y, Graphics.BOTTOM|Graphics.LEFT);   
          }
      
          if ( (vowelSet.indexOf(nextChar) != -1) & (vowelSet.indexOf(nextChar2) != -1) ) {
              g.drawString("-", x, y, Graphics.BOTTOM|Graphics.LEFT);   
          }      
      
          if ( (vowelSet.indexOf(nextChar) != -1) & (consonantSet.indexOf(nextChar2) != -1) ) {
              g.drawString("-", x, y, Graphics.BOTTOM|Graphics.LEFT);   
          }
      
          if ( (consonantSet.indexOf(nextChar) != -1) & (consonantSet.indexOf(nextChar2) != -1) ) {
              g.drawString("-", x, y, Graphics.BOTTOM|Graphics.LEFT);   
          }          
      }
          
      newLine();            // перенос на новую строку
   }
      i++;
                           
	  charStart = charEnd;	
    // pageEnd[page] is where paginate ended this page, so drawing stops at that break even when y
    // still has room.
    if ((y > ((screenHeight - charHeight)+1)) | (charEnd == (TextData.textLength-1) ) | (charEnd == pageEnd[page])) {
                 needsLayout = false;  
    }
  }            
      
}  catch (Exception e) {
        System.out.println("ПЕРДАК СЛОНА №2");
}
   
   // Bottom band with the 'Назад' label on the right and the page number centred.
   g.setColor(colors.values[3], colors.values[4],colors.values[5]);
   
   g.fillRect(0, (screenHeight - charHeight)+1, screenWidth, (charHeight+1));
   g.setColor(colors.values[6],colors.values[7],colors.values[8]);
   g.drawString("Назад", screenWidth, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
   g.drawString(String.valueOf(page), screenWidth/2, screenHeight, Graphics.BOTTOM|Graphics.HCENTER);

   // When the system calls paint with the screen's Graphics, the buffer filled by earlier buffer
   // paints is copied over it. A paint on the buffer skips the copy.
   if (g != graphics) {                    // буфер сам на себя не рисуем
      g.drawImage(doubleBuffer, 0, 0, 0);
   }
 }
   
    // Соседние символы вокруг текущей позиции
    private void loadContext() {
                 // Reads around charEnd with charAt, so it throws near either end of the text; its
                 // callers sit inside try blocks whose catch ends the current loop. letterSet is
                 // rebuilt from the two sets on every call.
                 nextChar = String.valueOf(TextData.text.charAt(charEnd));
                 nextChar2 = String.valueOf(TextData.text.charAt(charEnd+1));
                 nextChar3 = String.valueOf(TextData.text.charAt(charEnd+2));
                 prevChar = String.valueOf(TextData.text.charAt(charEnd-2));
                 prevChar2 = String.valueOf(TextData.text.charAt(charEnd-3));
                 letterSet = vowelSet + consonantSet;
    }
   
    /**
     * Breaks to the left margin of 3; the x == 3 tests elsewhere depend on this value.
     */
    private void newLine() {
       y += charHeight;
       x = 3;                                                // двигаем курсор на нулевую позицию (+ отступ поля)
    }
    
   /**
    * The right half of the bottom strip returns to a new menu. The upper and lower halves of the
    * page area turn the page back and forward.
    */
   public final void pointerPressed(int x, int y) {
                  
         if ((x > (screenWidth/2) ) & (y > (screenHeight - charHeight)-5)) {
         menu.selected = 1;
         LSa.glav();
         // Drops the static TextData.text; the next reader's constructor calls textData.load
         // before using the text.
         textData.text = null;         // текст более не нужен - его обнуляем
         repaint();
         }
         
         if ( (x > 0) & (y < (screenHeight/2)) & (y > charHeight + 3) ) {
             prev_page();
         }        
         
         if ( (x > 0) & (y > (screenHeight/2)) & (y < (screenHeight - charHeight) + 3) ) {
             next_page();
         }
   }
   
   public final void pointerDragged(int x, int y) {
                  
   }
  
   /**
    * 0 restarts at page 1 with the same reset as the constructor, then a fresh buffer paint.
    * pageEnd is kept because needsPaging stays false.
    */
   public final void keyPressed(int code) {
   		switch (code) {
      			case Canvas.KEY_NUM0: {		
                                       needsLayout = true;
                                       firstPaint = true;
                                       page = 1;
                                       x = 10;
                                       i = 0;
                                       charStart = 0;
                                       charEnd = 0;
                              		paint(graphics);
                              		repaint();
                              		break;
      			}
         
      			case -1:             // вверх
      			case Canvas.KEY_NUM2:
         		prev_page();
         		break;
      
      			case -2:             // вниз
      			case Canvas.KEY_NUM8:
         		next_page();
         		break;
        
      			// Back to the menu with the static cursor state cleared; the new menu is shown
      			// before the text is dropped.
      			case -7 : {          // правая софт-клавиша
                 	charCount = 0;
                 	x = 3;
                 	i = 0;
                 	charStart = 0;
                 	charEnd = 0;
                 	menu.selected = 1;
                 	LSa.glav();
                                       textData.text = null;
                                       repaint();
                                       break;
      			}
   		}
   }
   
   private void next_page() {
   // Stops at the text's last index. Layout continues from charStart, where the previous page
   // stopped. The charEnd taken from pageEnd only feeds the loop's opening end test before the
   // loop recomputes it from charStart.
   if (charEnd != (TextData.textLength-1)) {
          page++;
          charEnd = pageEnd[page];          
          needsLayout = true;
          firstPaint = true;
          x = 3;
          paint(graphics);
          repaint();
          }
   }   
   
   /**
    * Goes back by restarting layout at the earlier page's recorded start. With pageEnd[1] = 420,
    * leaving page 3 gives page 2 and a position of 420. Leaving page 2 gives pageEnd[0] = 0, which
    * is below 420, so the text restarts at 0 with the paragraph indent x = 10.
    */
   private void prev_page() {
           if (page > 1) {
               page--;
               charEnd = pageEnd[page-1];
               x = 3;                       
                if (charEnd < pageEnd[1]) {
                    charEnd = 0;
                    x = 10;
                }
               charStart = charEnd;
               i=0;
               symbolWidth=0;
               firstPaint = true;
               needsLayout = true;
               paint(graphics);
               repaint();
           }
   }
}
