// класс обработки цветов

public final class NumberTable {
   
    /**
     * Static, so every instance and both canvases share the array from the latest parseTable call.
     */
    static int[] values; // значения цветов

    private int start = 0; 
    private int end = 0;
    private int i = 0;
    private int length; 
    
    private String symbol;
    private String number;
    private String digits;
                  
    private TextData textData = new TextData();
        
    public final void parseTable() {
    start = 0; 
    end = 0;
    i = 0;
    values = new int[25];
    symbol = "";
    number = "";
    digits = "0123456789";
    
    length = textData.numberText.length();
    
    // Digits are collected and each '.' stores the collected number; other characters are skipped,
    // so "12,34.5." yields 1234 and 5. The last 11 characters are never read. More than 25 numbers
    // overflow the array, and a dot without digits makes parseInt throw.
    for ( int z=0; z < length - 11; z++ ) {
        end = textData.numberText.indexOf("",start+1);
        symbol = textData.numberText.substring(start,end);
            
        if (digits.indexOf(symbol) != -1) {
            number = number + symbol; 
        }
        if (symbol.indexOf(".") != -1) {
            values[i] = Integer.parseInt(number);  // записываем накопленное число в массив
            number = "";
            i++;
        }   
        start=end;
     }
  }
}
