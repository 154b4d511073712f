import javax.microedition.lcdui.Font;

// Класс разбора настроек шрифта

public final class FontSpec {

    static int face;       // Определение свойств шрифта
    static int style;      // Определение свойств шрифта
    static int size;       // Определение свойств шрифта
        
    private String[] fontCode = new String[3];
                  
    private TextData textData = new TextData();
    
    private int sys_font = -1;
    private int pl_font = -1;
    private int med_font = -1;
    
    private String integ = new String();
    
    public final void parseSpec() {
        int t = 0;
        int s = 0;
        int part = 0;
        
        for ( int ig=0; ig < 3; ig++ ) {
        t = textData.specText.indexOf(".",s+1);
        fontCode[part] = textData.specText.substring(s,t);
        fontCode[part] = fontCode[part].trim();
        fontCode[part] = fontCode[part].toUpperCase();
        s=t;
        part++;
        }
        integ = fontCode[0] + fontCode[1] + fontCode[2] + textData.specText;
    
        // Тип шрифта
        if (integ.indexOf("MONOSPACE") != -1) {             
            sys_font = Font.FACE_MONOSPACE;
        }
        
        if (integ.indexOf("PROPORTIONAL") != -1) {
            sys_font = Font.FACE_PROPORTIONAL;               
        }
        
        if (integ.indexOf("SYSTEM") != -1) {
            sys_font = Font.FACE_SYSTEM;
        }
        
        if (sys_font == -1) {
            sys_font = Font.FACE_PROPORTIONAL;
        }
        
        face = sys_font;
        
        // Начертание
        if (integ.indexOf("BOLD") != -1) {
            pl_font = Font.STYLE_BOLD;
        }
        
        if (integ.indexOf("ITALIC") != -1) {
            pl_font = Font.STYLE_ITALIC;
        }
        
        if (integ.indexOf("PLAIN") != -1) {
            pl_font = Font.STYLE_PLAIN;
        }
        
        if (integ.indexOf("UNDERLINED") != -1) {
            pl_font = Font.STYLE_UNDERLINED;
        }
        
        if (pl_font == -1) {
            pl_font = Font.STYLE_PLAIN;
        }
        
        style = pl_font;

        // Размер
        if (integ.indexOf("SMALL") != -1) {
            med_font = Font.SIZE_SMALL;
        }
        
        if (integ.indexOf("MEDIUM") != -1) {
            med_font = Font.SIZE_MEDIUM;
        }
        
        if (integ.indexOf("LARGE") != -1) {
            med_font = Font.SIZE_LARGE;
        }
        
        if (med_font == -1) {
            med_font = Font.SIZE_MEDIUM;
        }
        
        size = med_font;
    }
}
