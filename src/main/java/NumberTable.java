// класс обработки цветов

public final class NumberTable {
   
    static int[] values; // значения цветов

    private int start = 0; 
    private int point_start = 0;
    private int i = 0;
    private int length; 
    
    private String data;
    private String point;
    private String nuumber;
    private String numbrval;
                  
    private TextData textData = new TextData();
        
    public final void parseTable() {
    start = 0; 
    point_start = 0;
    i = 0;
    values = new int[25];
    data = new String("");
    point = new String("");
    nuumber = new String("");
    numbrval = new String("0123456789");
    
    length = textData.numberText.length();
    
    for ( int z=0; z < length - 11; z++ ) {
        point_start = textData.numberText.indexOf(point,start+1);
        data = textData.numberText.substring(start,point_start);
            
        if (numbrval.indexOf(data) != -1) {
            nuumber = nuumber + data; 
        }
        if (data.indexOf(".") != -1) {
            values[i] = Integer.parseInt(nuumber);  // записываем накопленное число в массив
            nuumber = "";
            i++;
        }   
        start=point_start;
     }
  }
}
