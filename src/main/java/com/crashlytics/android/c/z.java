/*
 * Stores an S, four strings and an int at construction, and when a(h) is called it passes them,
 * with the owner's p.a and w, to Ia.a.
 */
package com.crashlytics.android.c;

import java.io.IOException;

class z implements S.b_2 {
   final S f;
   final String a;
   final String b;
   final String c;
   final String d;
   final int e;

   z(S owner, String first, String second, String third, String fourth, int number) {
      this.f = owner;
      this.a = first;
      this.b = second;
      this.c = third;
      this.d = fourth;
      this.e = number;
   }

   @Override
   public void a(h output) throws IOException {
      Ia.a(output, this.a, this.f.p.a, this.b, this.c, this.d, this.e, this.f.w);
   }
}
