/*
 * Computes a running Adler-32 checksum: update folds bytes into two sums taken modulo 65521 and
 * packed into one int, and getValue returns that packed value as an unsigned long.
 */
package unnamed;

public final class Adler32Checksum {
   private int checksum;

   public Adler32Checksum() {
      this.checksum = 1;
   }

   public final void update(byte[] data, int offset, int length) {
      int sum1 = this.checksum & 65535;
      int sum2 = this.checksum >>> 16;

      while (length > 0) {
         // reduce the sums every 3800 bytes so they cannot overflow
         int chunk = 3800;
         if (3800 > length) {
            chunk = length;
         }

         for(length -= chunk; --chunk >= 0; sum2 += sum1) {
            sum1 += data[offset++] & 255;
         }

         sum1 %= 65521;
         sum2 %= 65521;
      }

      // Packs sum2 into the high 16 bits and sum1 into the low 16; with no input the value stays
      // 1.
      this.checksum = sum2 << 16 | sum1;
   }

   public final long getValue() {
      return (long)this.checksum & 4294967295L;
   }
}
