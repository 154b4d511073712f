// класс деления пополам

public final class HalfMath {

   // Деление числа на два с отбрасыванием остатка
   static int half(int value) {                 
        int h = ( value - value %2 ) / 2;
		return h;
    }
}
