/*
 * Fixed-point helpers with 12 fractional bits, so 4096 stands for 1: parseFixed turns decimal text
 * into that form, and sin and cos look up whole-degree angles in sinTable, folding every quadrant
 * onto 0..90 degrees.
 */
package unnamed;

public abstract class Trig {
   private static int precisionShift = 12;
   private static int decimalDigits = 4;
   private static int one;
   private static int scale = 10000;
   private static int threshold;
   private static int[] steps;
   // sine of 0..90 degrees, scaled by 4096
   public static int[] sinTable = new int[]{0, 71, 143, 214, 286, 357, 428, 499, 570, 641, 711, 782, 852, 921, 991, 1060, 1129, 1198, 1266, 1334, 1401, 1468, 1534, 1600, 1666, 1731, 1796, 1860, 1923, 1986, 2048, 2110, 2171, 2231, 2290, 2349, 2408, 2465, 2522, 2578, 2633, 2687, 2741, 2793, 2845, 2896, 2946, 2996, 3044, 3091, 3138, 3183, 3228, 3271, 3314, 3355, 3396, 3435, 3474, 3511, 3547, 3582, 3617, 3650, 3681, 3712, 3742, 3770, 3798, 3824, 3849, 3873, 3896, 3917, 3937, 3956, 3974, 3991, 4006, 4021, 4034, 4046, 4056, 4065, 4074, 4080, 4086, 4090, 4094, 4095, 4096};

   static {
      one = 1 << precisionShift;
      threshold = 12868;
      steps = new int[]{one, 11134, 30266, 82270, 223636};
      parseFixed("0.0174533");
   }

   /**
    * Example: "1.5" pads its fraction to 5000, giving 1 << 12 = 4096 plus ((5000 + 1) << 12) /
    * 10000 = 2048, so 6144. Only four fraction digits count; any more are cut off.
    */
   public static int parseFixed(String text) {
      int negative = 0;
      int dot;
      if(text.charAt(0) == 45) {
         negative = 1;
      }

      dot = text.indexOf(46);
      String fraction;
      if(dot >= 0) {
         fraction = text.substring(dot + 1, text.length());
         for(; fraction.length() < decimalDigits; fraction = fraction + "0") {
            ;
         }

         if(fraction.length() > decimalDigits) {
            fraction = fraction.substring(0, decimalDigits);
         }
      } else {
         // Without a dot the fraction becomes -1, and -1 + 1 is 0, so "3" gives exactly 3 << 12 =
         // 12288.
         dot = text.length();
         fraction = -1 + "";
      }

      int whole = 0;
      // Skips the whole part when it is empty, as in ".5" or "-.5"; the minus sign itself is never
      // parsed, and the sign is applied at the end.
      if(negative != dot) {
         whole = Integer.parseInt(text.substring(negative, dot));
      }

      int fractionValue = Integer.parseInt(fraction);
      // Whole parts of 524288 or more overflow here.
      int wholeShifted = whole << precisionShift;
      int fractionShifted = fractionValue + 1 << precisionShift;
      int divisor = scale;
      int result = wholeShifted + fractionShifted / divisor;
      if(negative == 1) {
         result = -result;
      }
      return result;
   }
   
   public static int sin(int angle) {
      boolean positive = true;
      int result;
      if(angle < 0) {
         angle *= -1;
         positive = false;
      }

      // 360 itself is kept and lands in the last branch, where sinTable[0] gives 0.
      if(angle > 360) {
         angle %= 360;
      }

      if(angle <= 90) {
         result = sinTable[angle] * (positive?1:-1);
      } else if(angle > 90 && angle <= 180) {
         // Example: 150 maps to sinTable[30] = 2048; a negative angle such as -150 only flips the
         // sign.
         result = sinTable[90 - (angle - 90)] * (positive?1:-1);
      } else if(angle > 180 && angle <= 270) {
         result = -sinTable[angle - 180] * (positive?1:-1);
      } else {
         result = -sinTable[360 - angle] * (positive?1:-1);
      }

      return result;
   }

   public static int cos(int angle) {
      int abs;
      // Cosine is even, so only the size of the angle matters. Example: 120 gives -sin(30) =
      // -2048, and 300 gives -sin(330) = 2048.
      if((abs = Math.abs(angle)) >= 360) {
         abs = abs % 360;
      }

      int result;
      if(abs <= 90) {
         result = sin(90 - abs);
      } else if(abs > 90 && abs <= 180) {
         result = -sin(abs - 90);
      } else if(abs > 180 && abs <= 270) {
         result = sin(270 - (abs - 180));
      } else {
         result = -sin(360 - (abs - 270));
      }

      return result;
   }
}
