// класс деления пополам

public final class HalfMath {

   // Деление числа на два с отбрасыванием остатка
   static int half(int value) {                 
        // Drops the remainder toward zero: 7 gives 3, and -7 gives (-7+1)/2 = -3.
        return ( value - value %2 ) / 2;
    }
}
