/*
 * Turns the font description in TextData.specText into the three Font constants that both canvases
 * pass to Font.getFont. parseSpec cuts off the first three dot-separated pieces, trims and
 * upper-cases them, and searches them together with the raw text for keywords. The results go into
 * the static face, style and size fields, so parseSpec must run before a canvas builds its font.
 */
import javax.microedition.lcdui.Font;

// Класс разбора настроек шрифта

public final class FontSpec {

    /**
     * Static, so the canvases read whatever the latest parseSpec call on any instance stored.
     */
    static int face;       // Определение свойств шрифта
    static int style;      // Определение свойств шрифта
    static int size;       // Определение свойств шрифта
        
    private String[] fontCode = new String[3];
                  
    private TextData textData = new TextData();
    
    /**
     * -1 means no keyword of the group matched yet, which the default tests check for.
     */
    private int faceValue = -1;
    private int styleValue = -1;
    private int sizeValue = -1;
    
    private String specWords;
    
    public final void parseSpec() {
        int t = 0;
        int s = 0;
        int part = 0;
        
        for ( int ig=0; ig < 3; ig++ ) {
        // specText needs at least three dots after its first character, or indexOf gives -1 and
        // substring throws. Later pieces start on a dot: "Monospace. Bold. Large." gives
        // "MONOSPACE", ". BOLD" and ". LARGE".
        t = textData.specText.indexOf(".",s+1);
        fontCode[part] = textData.specText.substring(s,t);
        fontCode[part] = fontCode[part].trim();
        fontCode[part] = fontCode[part].toUpperCase();
        s=t;
        part++;
        }
        // The raw text is not upper-cased, so lowercase keywords match only through the three
        // pieces.
        specWords = fontCode[0] + fontCode[1] + fontCode[2] + textData.specText;
    
        // Тип шрифта
        if (specWords.indexOf("MONOSPACE") != -1) {             
            faceValue = Font.FACE_MONOSPACE;
        }
        
        // Later tests overwrite earlier ones, so SYSTEM beats PROPORTIONAL and MONOSPACE, and
        // UNDERLINED beats every other style; styles are never combined.
        if (specWords.indexOf("PROPORTIONAL") != -1) {
            faceValue = Font.FACE_PROPORTIONAL;               
        }
        
        if (specWords.indexOf("SYSTEM") != -1) {
            faceValue = Font.FACE_SYSTEM;
        }
        
        if (faceValue == -1) {
            faceValue = Font.FACE_PROPORTIONAL;
        }
        
        face = faceValue;
        
        // Начертание
        if (specWords.indexOf("BOLD") != -1) {
            styleValue = Font.STYLE_BOLD;
        }
        
        if (specWords.indexOf("ITALIC") != -1) {
            styleValue = Font.STYLE_ITALIC;
        }
        
        if (specWords.indexOf("PLAIN") != -1) {
            styleValue = Font.STYLE_PLAIN;
        }
        
        if (specWords.indexOf("UNDERLINED") != -1) {
            styleValue = Font.STYLE_UNDERLINED;
        }
        
        if (styleValue == -1) {
            styleValue = Font.STYLE_PLAIN;
        }
        
        style = styleValue;

        // Размер
        if (specWords.indexOf("SMALL") != -1) {
            sizeValue = Font.SIZE_SMALL;
        }
        
        if (specWords.indexOf("MEDIUM") != -1) {
            sizeValue = Font.SIZE_MEDIUM;
        }
        
        if (specWords.indexOf("LARGE") != -1) {
            sizeValue = Font.SIZE_LARGE;
        }
        
        if (sizeValue == -1) {
            sizeValue = Font.SIZE_MEDIUM;
        }
        
        size = sizeValue;
    }
}
