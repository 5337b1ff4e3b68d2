/*
 * Holds two kinds of public constants: int index values from 0 to 66, and int arrays of large
 * identifier values, each array grouping zero or more identifiers under one name. The index
 * constants are compile-time constants, so the compiler copies their values into each class that
 * reads them. The arrays are built once, when the class is first initialized, and are then shared
 * by every reader. Nothing in this class ties a given index constant to a given array, so callers
 * choose the pairing, and an index is valid for an array only if it is less than that array's
 * length. The class has no methods and no state beyond these fields, and being abstract it is used
 * only through its static members.
 */
package app.res;

/* Styleable Resource IDs */
public abstract class StyleableIds
{
	/**
	 * Each INDEX_ field is a static final int set from a literal, which makes it a constant
	 * variable. javac inlines the value at every use site, so changing a value here has no effect
	 * on callers that were already compiled until they are recompiled. Reading one of these
	 * constants also does not trigger initialization of this class, unlike reading an array field
	 * below. The constants are listed in name order, not value order, so INDEX_A0 = 9 sits next to
	 * INDEX_A4 = 1.
	 */
	public static final int   INDEX_A0  = 9;
	public static final int   INDEX_A4  = 1;
	public static final int   INDEX_A5  = 4;
	public static final int   INDEX_A6  = 25;
	public static final int   INDEX_A7  = 34;
	public static final int   INDEX_B0  = 10;
	/**
	 * A value of 0 is the first position of any array it is used with. With an empty array such as
	 * STYLEABLE_d below, even position 0 throws ArrayIndexOutOfBoundsException, so a zero index is
	 * not automatically in range.
	 */
	public static final int   INDEX_B3  = 0;
	public static final int   INDEX_B4  = 2;
	public static final int   INDEX_B5  = 5;
	public static final int   INDEX_B7  = 35;
	public static final int   INDEX_C0  = 11;
	public static final int   INDEX_C3  = 1;
	public static final int   INDEX_C4  = 3;
	public static final int   INDEX_C5  = 6;
	public static final int   INDEX_C6  = 0;
	public static final int   INDEX_C7  = 36;
	public static final int   INDEX_D0  = 12;
	public static final int   INDEX_D3  = 2;
	public static final int   INDEX_D4  = 4;
	public static final int   INDEX_D5  = 7;
	public static final int   INDEX_D6  = 1;
	public static final int   INDEX_D7  = 37;
	/**
	 * Names without a digit, from INDEX_E through INDEX_P, form their own run 0 to 11. The digit,
	 * or its absence, is part of the name, so INDEX_E (0) and INDEX_E0 (13) are separate constants
	 * with separate values, and dropping or adding a digit picks a different number.
	 */
	public static final int   INDEX_E   = 0;
	public static final int   INDEX_E0  = 13;
	public static final int   INDEX_E3  = 3;
	public static final int   INDEX_E4  = 5;
	public static final int   INDEX_E5  = 8;
	public static final int   INDEX_E6  = 2;
	public static final int   INDEX_E7  = 38;
	public static final int   INDEX_F   = 1;
	public static final int   INDEX_F0  = 14;
	public static final int   INDEX_F3  = 4;
	public static final int   INDEX_F4  = 6;
	public static final int   INDEX_F5  = 9;
	public static final int   INDEX_F6  = 3;
	public static final int   INDEX_F7  = 39;
	public static final int   INDEX_G   = 2;
	public static final int   INDEX_G0  = 15;
	public static final int   INDEX_G3  = 5;
	public static final int   INDEX_G4  = 7;
	public static final int   INDEX_G6  = 4;
	public static final int   INDEX_G7  = 40;
	public static final int   INDEX_H   = 3;
	public static final int   INDEX_H0  = 16;
	public static final int   INDEX_H3  = 6;
	public static final int   INDEX_H4  = 8;
	public static final int   INDEX_H6  = 5;
	public static final int   INDEX_H7  = 41;
	public static final int   INDEX_I   = 4;
	public static final int   INDEX_I0  = 17;
	public static final int   INDEX_I3  = 7;
	public static final int   INDEX_I4  = 9;
	public static final int   INDEX_I6  = 6;
	public static final int   INDEX_I7  = 42;
	public static final int   INDEX_J   = 5;
	public static final int   INDEX_J0  = 18;
	public static final int   INDEX_J3  = 8;
	public static final int   INDEX_J4  = 10;
	public static final int   INDEX_J6  = 7;
	public static final int   INDEX_J7  = 43;
	public static final int   INDEX_K   = 6;
	public static final int   INDEX_K0  = 19;
	/**
	 * INDEX_K1, INDEX_K2 and INDEX_K5 all equal 0, as do many other constants here. Because they
	 * are constant expressions with equal values, two of them cannot both label cases in one
	 * switch statement, since javac rejects that as a duplicate case label. Equal values also mean
	 * a stored int cannot show which constant produced it.
	 */
	public static final int   INDEX_K1  = 0;
	public static final int   INDEX_K2  = 0;
	public static final int   INDEX_K3  = 9;
	public static final int   INDEX_K4  = 11;
	public static final int   INDEX_K5  = 0;
	public static final int   INDEX_K6  = 8;
	public static final int   INDEX_K7  = 44;
	public static final int   INDEX_L   = 7;
	public static final int   INDEX_L0  = 20;
	public static final int   INDEX_L1  = 2;
	public static final int   INDEX_L2  = 1;
	public static final int   INDEX_L4  = 12;
	public static final int   INDEX_L5  = 1;
	public static final int   INDEX_L6  = 9;
	public static final int   INDEX_L7  = 45;
	public static final int   INDEX_M   = 8;
	public static final int   INDEX_M0  = 21;
	public static final int   INDEX_M1  = 3;
	public static final int   INDEX_M2  = 2;
	public static final int   INDEX_M4  = 13;
	public static final int   INDEX_M5  = 2;
	public static final int   INDEX_M6  = 10;
	public static final int   INDEX_M7  = 46;
	public static final int   INDEX_N   = 9;
	public static final int   INDEX_N0  = 22;
	public static final int   INDEX_N1  = 4;
	public static final int   INDEX_N2  = 3;
	/**
	 * The digit-3 names restart at 0 more than once: INDEX_N3 = 0, INDEX_O3 = 1, INDEX_P3 = 2,
	 * then INDEX_S3 = 0, INDEX_T3 = 1, INDEX_V3 = 0 and INDEX_Y3 = 0. A constant's value therefore
	 * cannot be inferred from where it sits in this list.
	 */
	public static final int   INDEX_N3  = 0;
	public static final int   INDEX_N4  = 14;
	public static final int   INDEX_N5  = 3;
	public static final int   INDEX_N6  = 12;
	public static final int   INDEX_N7  = 47;
	public static final int   INDEX_O   = 10;
	public static final int   INDEX_O0  = 23;
	public static final int   INDEX_O1  = 5;
	public static final int   INDEX_O3  = 1;
	public static final int   INDEX_O4  = 15;
	public static final int   INDEX_O5  = 4;
	public static final int   INDEX_O6  = 14;
	public static final int   INDEX_O7  = 48;
	public static final int   INDEX_P   = 11;
	public static final int   INDEX_P0  = 24;
	public static final int   INDEX_P3  = 2;
	public static final int   INDEX_P4  = 16;
	public static final int   INDEX_P5  = 5;
	public static final int   INDEX_P7  = 49;
	public static final int   INDEX_Q0  = 25;
	public static final int   INDEX_Q1  = 0;
	public static final int   INDEX_Q2  = 0;
	public static final int   INDEX_Q4  = 17;
	public static final int   INDEX_Q5  = 6;
	public static final int   INDEX_Q6  = 0;
	public static final int   INDEX_Q7  = 50;
	public static final int   INDEX_R0  = 26;
	public static final int   INDEX_R1  = 1;
	public static final int   INDEX_R2  = 1;
	public static final int   INDEX_R4  = 18;
	public static final int   INDEX_R5  = 7;
	public static final int   INDEX_R7  = 51;
	public static final int   INDEX_S0  = 27;
	public static final int   INDEX_S2  = 2;
	public static final int   INDEX_S3  = 0;
	public static final int   INDEX_S4  = 19;
	public static final int   INDEX_S6  = 0;
	public static final int   INDEX_S7  = 52;
	public static final int   INDEX_T0  = 28;
	public static final int   INDEX_T1  = 0;
	public static final int   INDEX_T3  = 1;
	public static final int   INDEX_T4  = 20;
	public static final int   INDEX_T6  = 1;
	public static final int   INDEX_T7  = 53;
	/**
	 * INDEX_U through INDEX_Z start a second digitless run at 0 and climb to 5, reusing the values
	 * that INDEX_E through INDEX_J already hold.
	 */
	public static final int   INDEX_U   = 0;
	public static final int   INDEX_U0  = 29;
	public static final int   INDEX_U1  = 1;
	public static final int   INDEX_U2  = 0;
	public static final int   INDEX_U4  = 21;
	public static final int   INDEX_U6  = 2;
	public static final int   INDEX_U7  = 54;
	public static final int   INDEX_V   = 1;
	public static final int   INDEX_V0  = 30;
	public static final int   INDEX_V1  = 2;
	public static final int   INDEX_V2  = 1;
	public static final int   INDEX_V3  = 0;
	public static final int   INDEX_V4  = 22;
	public static final int   INDEX_V6  = 3;
	public static final int   INDEX_V7  = 55;
	public static final int   INDEX_W   = 2;
	public static final int   INDEX_W0  = 31;
	public static final int   INDEX_W1  = 3;
	public static final int   INDEX_W2  = 2;
	public static final int   INDEX_W3  = 1;
	public static final int   INDEX_W4  = 23;
	public static final int   INDEX_W6  = 4;
	public static final int   INDEX_W7  = 56;
	public static final int   INDEX_X   = 3;
	public static final int   INDEX_X0  = 32;
	public static final int   INDEX_X1  = 4;
	public static final int   INDEX_X2  = 3;
	public static final int   INDEX_X4  = 24;
	public static final int   INDEX_X6  = 5;
	/**
	 * INDEX_W7 is 56 and INDEX_X7 is 59, so no name in the digit-7 run holds 57 or 58. Code must
	 * use each constant's own value rather than stepping from a neighbour: INDEX_W7 + 1 gives 57,
	 * not INDEX_X7.
	 */
	public static final int   INDEX_X7  = 59;
	public static final int   INDEX_Y   = 4;
	public static final int   INDEX_Y0  = 33;
	public static final int   INDEX_Y1  = 5;
	public static final int   INDEX_Y2  = 4;
	public static final int   INDEX_Y3  = 0;
	public static final int   INDEX_Y4  = 25;
	public static final int   INDEX_Y6  = 6;
	public static final int   INDEX_Y7  = 60;
	public static final int   INDEX_Z   = 5;
	public static final int   INDEX_Z0  = 34;
	public static final int   INDEX_Z1  = 6;
	public static final int   INDEX_Z2  = 5;
	public static final int   INDEX_Z3  = 1;
	public static final int   INDEX_Z4  = 26;
	public static final int   INDEX_Z6  = 7;
	public static final int   INDEX_Z7  = 61;
	/**
	 * Lower-case names carry their own values: INDEX_a0 is 6 while INDEX_A0 is 9, and INDEX_a1 is
	 * 35. Java names are case-sensitive, so a slip in case compiles but reads a different
	 * position.
	 */
	public static final int   INDEX_a0  = 6;
	public static final int   INDEX_a1  = 35;
	public static final int   INDEX_a2  = 7;
	public static final int   INDEX_a3  = 6;
	public static final int   INDEX_a4  = 2;
	public static final int   INDEX_a5  = 27;
	public static final int   INDEX_a7  = 8;
	public static final int   INDEX_a8  = 62;
	public static final int   INDEX_b0  = 7;
	public static final int   INDEX_b1  = 36;
	public static final int   INDEX_b2  = 8;
	public static final int   INDEX_b3  = 7;
	/**
	 * INDEX_a5 is 27 and INDEX_b5 is 30, skipping 28 and 29. After that the run goes on by ones,
	 * through INDEX_c5 = 31 to INDEX_f5 = 34.
	 */
	public static final int   INDEX_b5  = 30;
	public static final int   INDEX_b6  = 0;
	public static final int   INDEX_b7  = 9;
	public static final int   INDEX_b8  = 63;
	public static final int   INDEX_c0  = 8;
	public static final int   INDEX_c1  = 37;
	public static final int   INDEX_c2  = 9;
	public static final int   INDEX_c3  = 8;
	public static final int   INDEX_c4  = 0;
	public static final int   INDEX_c5  = 31;
	public static final int   INDEX_c6  = 1;
	public static final int   INDEX_c7  = 10;
	public static final int   INDEX_c8  = 64;
	public static final int   INDEX_d0  = 9;
	/**
	 * INDEX_c1 is 37 and INDEX_d1 is 39, so 38 has no lower-case digit-1 name, and INDEX_e1 and
	 * INDEX_f1 follow at 40 and 41.
	 */
	public static final int   INDEX_d1  = 39;
	/**
	 * INDEX_c2 is 9 and INDEX_d2 is 17, a jump of eight. The run then goes on as e2 = 18, f2 = 19,
	 * g2 = 22 and h2 = 23, so neighbouring names again differ by more than one.
	 */
	public static final int   INDEX_d2  = 17;
	public static final int   INDEX_d3  = 9;
	public static final int   INDEX_d4  = 1;
	public static final int   INDEX_d5  = 32;
	public static final int   INDEX_d6  = 2;
	public static final int   INDEX_d7  = 11;
	public static final int   INDEX_d8  = 65;
	public static final int   INDEX_e0  = 10;
	public static final int   INDEX_e1  = 40;
	public static final int   INDEX_e2  = 18;
	public static final int   INDEX_e3  = 10;
	public static final int   INDEX_e4  = 2;
	public static final int   INDEX_e5  = 33;
	public static final int   INDEX_e6  = 3;
	public static final int   INDEX_e7  = 12;
	/**
	 * INDEX_e8 = 66 is the largest value among these constants and 0 is the smallest, so every
	 * index here lies in 0 to 66. An array needs at least 67 entries for INDEX_e8 to be in range,
	 * and STYLEABLE_R6 below holds exactly 67.
	 */
	public static final int   INDEX_e8  = 66;
	public static final int   INDEX_f0  = 11;
	public static final int   INDEX_f1  = 41;
	public static final int   INDEX_f2  = 19;
	public static final int   INDEX_f3  = 11;
	public static final int   INDEX_f5  = 34;
	public static final int   INDEX_f6  = 4;
	public static final int   INDEX_f7  = 13;
	public static final int   INDEX_g0  = 12;
	public static final int   INDEX_g2  = 22;
	public static final int   INDEX_g3  = 12;
	public static final int   INDEX_g6  = 5;
	public static final int   INDEX_g7  = 14;
	/**
	 * After INDEX_e8 = 66 the digit-8 names restart: INDEX_g8, INDEX_h8 and INDEX_i8 are 0, 1 and
	 * 2.
	 */
	public static final int   INDEX_g8  = 0;
	public static final int   INDEX_h0  = 13;
	public static final int   INDEX_h1  = 0;
	public static final int   INDEX_h2  = 23;
	public static final int   INDEX_h3  = 13;
	public static final int   INDEX_h4  = 0;
	public static final int   INDEX_h6  = 6;
	public static final int   INDEX_h7  = 15;
	public static final int   INDEX_h8  = 1;
	public static final int   INDEX_i0  = 14;
	public static final int   INDEX_i1  = 1;
	public static final int   INDEX_i3  = 14;
	public static final int   INDEX_i4  = 1;
	public static final int   INDEX_i6  = 7;
	public static final int   INDEX_i7  = 16;
	public static final int   INDEX_i8  = 2;
	public static final int   INDEX_j0  = 15;
	public static final int   INDEX_j1  = 2;
	public static final int   INDEX_j2  = 0;
	public static final int   INDEX_j3  = 15;
	public static final int   INDEX_j4  = 2;
	public static final int   INDEX_j6  = 8;
	public static final int   INDEX_j7  = 17;
	public static final int   INDEX_k0  = 16;
	public static final int   INDEX_k1  = 3;
	public static final int   INDEX_k3  = 16;
	public static final int   INDEX_k4  = 3;
	public static final int   INDEX_k6  = 9;
	public static final int   INDEX_k7  = 18;
	public static final int   INDEX_l   = 0;
	public static final int   INDEX_l0  = 17;
	public static final int   INDEX_l1  = 4;
	public static final int   INDEX_l2  = 0;
	/**
	 * INDEX_k3 is 16 and INDEX_l3 is 19, skipping 17 and 18. INDEX_m3 follows at 20, and the run
	 * then restarts with INDEX_o3 = 0.
	 */
	public static final int   INDEX_l3  = 19;
	public static final int   INDEX_l4  = 4;
	public static final int   INDEX_l6  = 10;
	public static final int   INDEX_l7  = 19;
	public static final int   INDEX_m   = 1;
	public static final int   INDEX_m0  = 18;
	public static final int   INDEX_m1  = 5;
	public static final int   INDEX_m2  = 1;
	public static final int   INDEX_m3  = 20;
	public static final int   INDEX_m5  = 0;
	public static final int   INDEX_m6  = 11;
	public static final int   INDEX_m7  = 20;
	public static final int   INDEX_n   = 2;
	public static final int   INDEX_n0  = 19;
	public static final int   INDEX_n1  = 6;
	public static final int   INDEX_n6  = 12;
	public static final int   INDEX_n7  = 21;
	public static final int   INDEX_o   = 3;
	public static final int   INDEX_o0  = 20;
	public static final int   INDEX_o3  = 0;
	public static final int   INDEX_o6  = 13;
	public static final int   INDEX_o7  = 22;
	public static final int   INDEX_p   = 4;
	public static final int   INDEX_p3  = 1;
	public static final int   INDEX_p6  = 14;
	public static final int   INDEX_p7  = 23;
	public static final int   INDEX_q   = 5;
	public static final int   INDEX_q1  = 0;
	public static final int   INDEX_q2  = 0;
	public static final int   INDEX_q3  = 2;
	public static final int   INDEX_q6  = 15;
	public static final int   INDEX_q7  = 24;
	public static final int   INDEX_r   = 6;
	public static final int   INDEX_r1  = 1;
	public static final int   INDEX_r2  = 1;
	public static final int   INDEX_r5  = 0;
	public static final int   INDEX_r6  = 16;
	public static final int   INDEX_r7  = 25;
	public static final int   INDEX_s   = 7;
	/**
	 * INDEX_s0 = 0 and INDEX_t0 = 1 start a new run for the lower-case digit-0 names. INDEX_u0 = 3
	 * skips 2, and the run ends at INDEX_z0 = 8.
	 */
	public static final int   INDEX_s0  = 0;
	public static final int   INDEX_s2  = 2;
	public static final int   INDEX_s3  = 1;
	public static final int   INDEX_s6  = 17;
	public static final int   INDEX_s7  = 26;
	public static final int   INDEX_t0  = 1;
	public static final int   INDEX_t1  = 0;
	public static final int   INDEX_t3  = 2;
	public static final int   INDEX_t5  = 0;
	public static final int   INDEX_t6  = 18;
	public static final int   INDEX_t7  = 27;
	public static final int   INDEX_u0  = 3;
	public static final int   INDEX_u1  = 1;
	public static final int   INDEX_u3  = 3;
	public static final int   INDEX_u6  = 19;
	public static final int   INDEX_u7  = 28;
	public static final int   INDEX_v   = 0;
	public static final int   INDEX_v0  = 4;
	public static final int   INDEX_v1  = 2;
	public static final int   INDEX_v3  = 4;
	public static final int   INDEX_v6  = 20;
	public static final int   INDEX_v7  = 29;
	public static final int   INDEX_w   = 1;
	public static final int   INDEX_w0  = 5;
	/**
	 * INDEX_v3 is 4 and INDEX_w3 is 6, skipping 5. INDEX_x3, INDEX_y3 and INDEX_z3 then follow at
	 * 7, 8 and 9.
	 */
	public static final int   INDEX_w3  = 6;
	public static final int   INDEX_w5  = 0;
	public static final int   INDEX_w6  = 21;
	public static final int   INDEX_w7  = 30;
	public static final int   INDEX_x   = 2;
	public static final int   INDEX_x0  = 6;
	public static final int   INDEX_x3  = 7;
	public static final int   INDEX_x5  = 1;
	public static final int   INDEX_x6  = 22;
	public static final int   INDEX_x7  = 31;
	public static final int   INDEX_y0  = 7;
	public static final int   INDEX_y3  = 8;
	public static final int   INDEX_y5  = 2;
	public static final int   INDEX_y6  = 23;
	public static final int   INDEX_y7  = 32;
	public static final int   INDEX_z0  = 8;
	public static final int   INDEX_z3  = 9;
	public static final int   INDEX_z4  = 0;
	public static final int   INDEX_z5  = 3;
	public static final int   INDEX_z6  = 24;
	public static final int   INDEX_z7  = 33;
	/**
	 * Each STYLEABLE_ field is a final reference to an int array built by the class initializer,
	 * which runs these initializers in source order the first time any array field is read. The
	 * reference cannot be reassigned, but Java does not stop code from writing into the elements.
	 * Since every reader gets the same array object, such a write would be seen everywhere. This
	 * array's 29 values rise steadily from 2130968669 to 2130970171. Every value in this file, up
	 * to 2130970245, still fits below Integer.MAX_VALUE (2147483647).
	 */
	public static final int[] STYLEABLE_a
			= new int[]{2130968669, 2130968676, 2130968677, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968990, 2130969054, 2130969055, 2130969109, 2130969240, 2130969247, 2130969253, 2130969254, 2130969321, 2130969373, 2130969455, 2130969603, 2130969723, 2130969839, 2130969859, 2130969860, 2130970002, 2130970006, 2130970158, 2130970171};
	/**
	 * A one-element array, so position 0 is the only valid index and any index constant above 0
	 * throws ArrayIndexOutOfBoundsException here. Its value 16842931 also opens STYLEABLE_F1,
	 * STYLEABLE_G2 and STYLEABLE_y4.
	 */
	public static final int[] STYLEABLE_b
			= new int[]{16842931};
	/**
	 * Another one-element array, so position 0 is the only valid index. Its value 16843071 also
	 * opens STYLEABLE_q0.
	 */
	public static final int[] STYLEABLE_c
			= new int[]{16843071};
	/**
	 * An empty array of length 0. Every index, including 0, is out of range, so only a length
	 * check or a loop avoids an exception, and a loop over it runs zero times.
	 */
	public static final int[] STYLEABLE_d
			= new int[]{};
	/**
	 * Shares its first two values, 2130968669 and 2130968676, with STYLEABLE_a at the same
	 * positions 0 and 1. From position 2 on the two arrays differ (2130968861 here versus
	 * 2130968677 there), so an index that picks a value in one does not pick the same value in the
	 * other.
	 */
	public static final int[] STYLEABLE_e
			= new int[]{2130968669, 2130968676, 2130968861, 2130969240, 2130970006, 2130970171};
	public static final int[] STYLEABLE_f
			= new int[]{2130969143, 2130969379};
	public static final int[] STYLEABLE_g
			= new int[]{16842994, 2130968737, 2130968738, 2130969592, 2130969593, 2130969719, 2130969933, 2130969937};
	/**
	 * Holds the same six values in the same order as STYLEABLE_U5 further down, but the two fields
	 * are separate array objects. STYLEABLE_h == STYLEABLE_U5 is false while
	 * java.util.Arrays.equals on them is true, and a write into one does not show in the other.
	 */
	public static final int[] STYLEABLE_h
			= new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
	public static final int[] STYLEABLE_i
			= new int[]{16842960, 16843161};
	/**
	 * 16843161 sits at position 0 here, at position 1 in STYLEABLE_i and at position 0 in the
	 * one-element STYLEABLE_V5. A caller looking for this value must use the position that belongs
	 * to the array it reads.
	 */
	public static final int[] STYLEABLE_j
			= new int[]{16843161, 16843849, 16843850, 16843851};
	public static final int[] STYLEABLE_k
			= new int[]{16842964, 16843919, 16844096, 2130969109, 2130969144, 2130969579, 2130969580, 2130969992};
	public static final int[] STYLEABLE_t
			= new int[]{2130969986, 2130969987, 2130969989, 2130969990};
	public static final int[] STYLEABLE_u
			= new int[]{2130969572, 2130969573, 2130969574};
	public static final int[] STYLEABLE_y
			= new int[]{16843033, 2130969977, 2130970156, 2130970157};
	public static final int[] STYLEABLE_z
			= new int[]{16843074, 2130970152, 2130970153, 2130970154};
	/**
	 * 16842804 opens STYLEABLE_A, STYLEABLE_B, STYLEABLE_r0, STYLEABLE_b4, STYLEABLE_f8 and
	 * STYLEABLE_k8, so index 0 yields this same value in all six. Past position 0 their contents
	 * and lengths differ.
	 */
	public static final int[] STYLEABLE_A
			= new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
	public static final int[] STYLEABLE_B
			= new int[]{16842804, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667, 2130969071, 2130969072, 2130969075, 2130969078, 2130969081, 2130969082, 2130969084, 2130969086, 2130969185, 2130969218, 2130969227, 2130969483, 2130969582, 2130970065, 2130970121};
	/**
	 * The two smaller values, 16842839 and 16842926, come first and the larger ones follow in
	 * rising order through 2130970238. Adding a value in that order would shift every later
	 * element by one position, which moves the value that any index above the insertion point
	 * selects.
	 */
	public static final int[] STYLEABLE_C
			= new int[]{16842839, 16842926, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968620, 2130968626, 2130968627, 2130968628, 2130968629, 2130968662, 2130968710, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968740, 2130968741, 2130968803, 2130968813, 2130968874, 2130968875, 2130968877, 2130968879, 2130968880, 2130968881, 2130968883, 2130968902, 2130968904, 2130968918, 2130968946, 2130969014, 2130969033, 2130969036, 2130969060, 2130969065, 2130969091, 2130969092, 2130969097, 2130969098, 2130969100, 2130969253, 2130969337, 2130969588, 2130969589, 2130969590, 2130969591, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969813, 2130969814, 2130969815, 2130969838, 2130969840, 2130969867, 2130969869, 2130969870, 2130969871, 2130969894, 2130969899, 2130969901, 2130969902, 2130969964, 2130969965, 2130970027, 2130970088, 2130970090, 2130970091, 2130970092, 2130970094, 2130970095, 2130970096, 2130970097, 2130970109, 2130970110, 2130970173, 2130970174, 2130970176, 2130970177, 2130970213, 2130970229, 2130970230, 2130970231, 2130970232, 2130970233, 2130970234, 2130970235, 2130970236, 2130970237, 2130970238};
	public static final int[] STYLEABLE_D
			= new int[]{2130968670, 2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130969255, 2130969256, 2130969651, 2130969765, 2130970211, 2130970212};
	public static final int[] STYLEABLE_Q
			= new int[]{16843065, 2130969245, 2130969374, 2130969668, 2130969921, 2130969924, 2130970187, 2130970190, 2130970192};
	/**
	 * 2130969109 sits at position 1 here, at position 12 in STYLEABLE_a and alone at position 0 in
	 * STYLEABLE_I1. For example, reading index 1 from STYLEABLE_a returns 2130968676, not
	 * 2130969109, so the same value needs a different index in each array.
	 */
	public static final int[] STYLEABLE_R
			= new int[]{2130968678, 2130969109, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969248, 2130969722, 2130969806, 2130969808, 2130969809};
	public static final int[] STYLEABLE_S
			= new int[]{16843072, 2130969449};
	/**
	 * The last eight values are 2130969608, 2130969609, 2130969610, 2130969806, 2130969808,
	 * 2130969809, 2130969812, 2130969907 and 2130969910 at positions 13 to 21. The first seven of
	 * these make up STYLEABLE_y2 at positions 0 to 6, so a value at position k in STYLEABLE_y2
	 * sits at position k + 13 here.
	 */
	public static final int[] STYLEABLE_T
			= new int[]{16843039, 16843040, 16843840, 2130968678, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968698, 2130968699, 2130968700, 2130969234, 2130969608, 2130969609, 2130969610, 2130969806, 2130969808, 2130969809, 2130969812, 2130969907, 2130969910};
	/**
	 * A single-entry array, so only index 0 is valid.
	 */
	public static final int[] STYLEABLE_p0
			= new int[]{2130968635};
	public static final int[] STYLEABLE_q0
			= new int[]{16843071, 16843072, 2130968762, 2130968763, 2130968764, 2130968766, 2130968767, 2130968768, 2130968937, 2130968938, 2130968940, 2130968941, 2130968943};
	public static final int[] STYLEABLE_r0
			= new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968806, 2130968807, 2130968811, 2130968812, 2130968814, 2130968815, 2130968816, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968829, 2130968830, 2130968831, 2130968833, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130969132, 2130969246, 2130969323, 2130969329, 2130969882, 2130969907, 2130969910, 2130969929, 2130970111, 2130970132};
	public static final int[] STYLEABLE_g1
			= new int[]{2130968805, 2130968825, 2130968826, 2130968827, 2130969903, 2130969938, 2130969940};
	public static final int[] STYLEABLE_o1
			= new int[]{2130969375, 2130969377, 2130969378};
	public static final int[] STYLEABLE_p1
			= new int[]{2130968850, 2130968853};
	public static final int[] STYLEABLE_s1
			= new int[]{2130968851, 2130969639, 2130969904};
	public static final int[] STYLEABLE_w1
			= new int[]{2130968865, 2130968866, 2130968867, 2130968944, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969160, 2130969229, 2130969657, 2130969889, 2130969891, 2130969993, 2130970158, 2130970160, 2130970161, 2130970168, 2130970172};
	public static final int[] STYLEABLE_x1
			= new int[]{2130969494, 2130969495};
	public static final int[] STYLEABLE_y1
			= new int[]{16843173, 16843551, 16844359, 2130968636, 2130969479};
	public static final int[] STYLEABLE_z1
			= new int[]{16843015, 2130968735, 2130968742, 2130968743};
	/**
	 * STYLEABLE_A1 and STYLEABLE_D1 agree for their first thirteen values, through 16843072 at
	 * position 12. STYLEABLE_D1 then inserts 16843189 and 16843190, so 16843551 is at position 13
	 * here but at position 15 in STYLEABLE_D1, and the shared values after it are offset too.
	 */
	public static final int[] STYLEABLE_A1
			= new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968640, 2130968641, 2130968687, 2130968688, 2130968689, 2130968801, 2130968926, 2130968927, 2130969069, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969236, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541, 2130969543, 2130969544, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969558, 2130969577, 2130969701, 2130969702, 2130969821, 2130969830, 2130969836, 2130969861, 2130969862, 2130969863, 2130970195, 2130970197, 2130970199, 2130970219};
	public static final int[] STYLEABLE_B1
			= new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968687, 2130968688, 2130968689, 2130968801, 2130968837, 2130968838, 2130968839, 2130968840, 2130968841, 2130968923, 2130968926, 2130968927, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969236, 2130969486, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541, 2130969543, 2130969544, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969558, 2130969570, 2130969577};
	public static final int[] STYLEABLE_C1
			= new int[]{2130968929, 2130969835};
	public static final int[] STYLEABLE_D1
			= new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968640, 2130968641, 2130968687, 2130968688, 2130968689, 2130968801, 2130968922, 2130968926, 2130968927, 2130969011, 2130969069, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969236, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969538, 2130969539, 2130969540, 2130969541, 2130969543, 2130969544, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969558, 2130969577, 2130969701, 2130969702, 2130969821, 2130969830, 2130969836, 2130969863, 2130970197, 2130970199};
	public static final int[] STYLEABLE_E1
			= new int[]{2130969478, 2130969991};
	public static final int[] STYLEABLE_F1
			= new int[]{16842931, 2130969490, 2130969491, 2130969493, 2130969542, 2130969556, 2130969557};
	public static final int[] STYLEABLE_G1
			= new int[]{2130968660, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968991, 2130968992, 2130968993, 2130969664};
	public static final int[] STYLEABLE_H1
			= new int[]{2130968647, 2130968648, 2130968686, 2130968873, 2130969079, 2130969233, 2130969963, 2130970140};
	/**
	 * A one-element array whose single value, 2130969109, also appears inside STYLEABLE_a,
	 * STYLEABLE_R, STYLEABLE_J1, STYLEABLE_S1, STYLEABLE_T2, STYLEABLE_w4, STYLEABLE_y4 and
	 * STYLEABLE_J5.
	 */
	public static final int[] STYLEABLE_I1
			= new int[]{2130969109};
	public static final int[] STYLEABLE_J1
			= new int[]{2130968864, 2130969109, 2130969154, 2130969246, 2130969929, 2130969934};
	public static final int[] STYLEABLE_P1
			= new int[]{2130968690, 2130968691};
	public static final int[] STYLEABLE_S1
			= new int[]{16842766, 2130968678, 2130968679, 2130968709, 2130969109, 2130969132, 2130969166, 2130969167, 2130969246, 2130969257, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969655, 2130969857, 2130969882, 2130969907, 2130969910, 2130969929, 2130970207};
	/**
	 * Holds only 2130968690, the same value STYLEABLE_P1 holds at position 0, so index 0 reads the
	 * same number from both. Index 1 is valid only for STYLEABLE_P1.
	 */
	public static final int[] STYLEABLE_i2
			= new int[]{2130968690};
	public static final int[] STYLEABLE_k2
			= new int[]{2130969466, 2130969586};
	public static final int[] STYLEABLE_n2
			= new int[]{2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225};
	public static final int[] STYLEABLE_o2
			= new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969217, 2130969226, 2130969227, 2130969228, 2130970204};
	public static final int[] STYLEABLE_p2
			= new int[]{16843017, 16843264, 2130969230};
	/**
	 * 16842961 is at position 2 here but at position 1 in STYLEABLE_u2, which omits 16842960, so
	 * the two arrays agree only at index 0.
	 */
	public static final int[] STYLEABLE_t2
			= new int[]{16842755, 16842960, 16842961};
	public static final int[] STYLEABLE_u2
			= new int[]{16842755, 16842961};
	public static final int[] STYLEABLE_v2
			= new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
	public static final int[] STYLEABLE_w2
			= new int[]{16843173, 16844052};
	public static final int[] STYLEABLE_x2
			= new int[]{2130968638, 2130968701, 2130968729, 2130968945, 2130968980, 2130969338, 2130969339, 2130969340, 2130969341, 2130969804, 2130969884, 2130969885, 2130969886, 2130970221};
	public static final int[] STYLEABLE_y2
			= new int[]{2130969608, 2130969609, 2130969610, 2130969806, 2130969808, 2130969809, 2130969812};
	public static final int[] STYLEABLE_z2
			= new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968983, 2130969232, 2130969701, 2130969703, 2130970195, 2130970197, 2130970199};
	/**
	 * STYLEABLE_A2 and STYLEABLE_C2 both hold 21 values and agree on positions 0 to 15, ending
	 * with 2130970199. After that STYLEABLE_C2 has 2130970222 at position 16, so 2130970223 sits
	 * at position 16 here but 17 there. Indexes above 15 select different values in the two
	 * arrays.
	 */
	public static final int[] STYLEABLE_A2
			= new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968983, 2130969232, 2130969701, 2130969703, 2130970197, 2130970199, 2130970223, 2130970224, 2130970225, 2130970226, 2130970227};
	public static final int[] STYLEABLE_B2
			= new int[]{2130968983, 2130969069, 2130969232, 2130969476, 2130969703, 2130969821, 2130969824, 2130969825, 2130969826, 2130969827, 2130969941, 2130970197};
	public static final int[] STYLEABLE_C2
			= new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968983, 2130969232, 2130969701, 2130969703, 2130970197, 2130970199, 2130970222, 2130970223, 2130970224, 2130970225, 2130970226};
	public static final int[] STYLEABLE_D2
			= new int[]{2130969232, 2130969703, 2130969704, 2130969705, 2130969768, 2130969770, 2130969771, 2130970201, 2130970202, 2130970203, 2130970215, 2130970216, 2130970217};
	public static final int[] STYLEABLE_E2
			= new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968687, 2130968688, 2130968689, 2130968801, 2130968926, 2130968927, 2130969236, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500, 2130969501, 2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969529, 2130969531, 2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541, 2130969543, 2130969544, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 2130969553, 2130969554, 2130969558, 2130969577, 2130969653, 2130969660, 2130969667, 2130969671};
	public static final int[] STYLEABLE_F2
			= new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969055, 2130969063, 2130969661, 2130969928};
	public static final int[] STYLEABLE_G2
			= new int[]{16842931, 16842996, 16842997, 16843137};
	public static final int[] STYLEABLE_H2
			= new int[]{2130969372, 2130969376};
	public static final int[] STYLEABLE_I2
			= new int[]{16843436, 16843437};
	public static final int[] STYLEABLE_J2
			= new int[]{2130968671, 2130968672, 2130968673, 2130968674};
	/**
	 * Six consecutive integers, 2130969611 to 2130969616. Because they are adjacent, a value can
	 * be reached as the first value plus the index, but lookups by position need only the length
	 * of 6 to stay in range (indexes 0 to 5).
	 */
	public static final int[] STYLEABLE_O2
			= new int[]{2130969611, 2130969612, 2130969613, 2130969614, 2130969615, 2130969616};
	public static final int[] STYLEABLE_P2
			= new int[]{16843296, 2130969935, 2130969936};
	public static final int[] STYLEABLE_T2
			= new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968678, 2130968679, 2130968953, 2130969109, 2130969321, 2130969324, 2130969326, 2130969327, 2130969330, 2130969331, 2130969882, 2130969907, 2130969910, 2130969994, 2130969995};
	public static final int[] STYLEABLE_n3
			= new int[]{2130968804, 2130969903, 2130969940};
	public static final int[] STYLEABLE_r3
			= new int[]{16843277, 2130969000, 2130969001, 2130969002, 2130969003, 2130969729, 2130969868, 2130970243, 2130970244, 2130970245};
	public static final int[] STYLEABLE_A3
			= new int[]{16843191, 16843192, 16843193, 16843194, 2130969447, 2130969459, 2130969460, 2130969467, 2130969468, 2130969472};
	public static final int[] STYLEABLE_L3
			= new int[]{16843237, 2130968765, 2130968806, 2130968808, 2130968809, 2130968810, 2130968811, 2130969882, 2130969907, 2130969910, 2130969988, 2130969994, 2130969995};
	/**
	 * STYLEABLE_M3, STYLEABLE_R3 and STYLEABLE_Y5 all end with 2130970208, at position 2, 1 and 0
	 * respectively. The index that reads it depends on which of the three arrays is used.
	 */
	public static final int[] STYLEABLE_M3
			= new int[]{2130968742, 2130968800, 2130970208};
	public static final int[] STYLEABLE_Q3
			= new int[]{2130969056, 2130969061, 2130969062, 2130969064, 2130969484};
	public static final int[] STYLEABLE_R3
			= new int[]{2130968742, 2130970208};
	/**
	 * This pair, 2130969907 then 2130969910, also appears side by side and in the same order
	 * inside STYLEABLE_T, STYLEABLE_r0, STYLEABLE_L3, STYLEABLE_G5 and STYLEABLE_R6, at a
	 * different position in each. In STYLEABLE_T, for example, it is at positions 20 and 21.
	 */
	public static final int[] STYLEABLE_U3
			= new int[]{2130969907, 2130969910};
	/**
	 * STYLEABLE_X3 and STYLEABLE_b4 differ only at position 0 (16843958 here, 16842804 there).
	 * Both hold 16844159 at position 1 and 2130969582 at position 2.
	 */
	public static final int[] STYLEABLE_X3
			= new int[]{16843958, 16844159, 2130969582};
	public static final int[] STYLEABLE_b4
			= new int[]{16842804, 16844159, 2130969582};
	public static final int[] STYLEABLE_f4
			= new int[]{2130968852, 2130969477};
	public static final int[] STYLEABLE_g4
			= new int[]{2130969604, 2130969606, 2130969722, 2130970003, 2130970159};
	public static final int[] STYLEABLE_m4
			= new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
	public static final int[] STYLEABLE_n4
			= new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968596, 2130968616, 2130968618, 2130968637, 2130968930, 2130969330, 2130969331, 2130969766, 2130969922, 2130970179};
	public static final int[] STYLEABLE_o4
			= new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969856, 2130969996};
	public static final int[] STYLEABLE_p4
			= new int[]{2130969672, 2130969673, 2130969674, 2130969675, 2130969676, 2130969677};
	public static final int[] STYLEABLE_q4
			= new int[]{2130968640, 2130968641, 2130969069, 2130969700, 2130969702, 2130969821, 2130969861, 2130969862, 2130969863, 2130970197};
	public static final int[] STYLEABLE_r4
			= new int[]{2130969769, 2130969772};
	public static final int[] STYLEABLE_s4
			= new int[]{2130968645, 2130968982, 2130969486, 2130969678, 2130969701, 2130969930};
	public static final int[] STYLEABLE_t4
			= new int[]{2130969004, 2130969487};
	public static final int[] STYLEABLE_u4
			= new int[]{2130970061, 2130970062, 2130970063};
	public static final int[] STYLEABLE_v4
			= new int[]{16843093, 16843097, 16843173, 2130969607, 2130969907};
	public static final int[] STYLEABLE_w4
			= new int[]{2130968678, 2130969109, 2130969445, 2130969446, 2130969451, 2130969452, 2130969456, 2130969457, 2130969458, 2130969470, 2130969471, 2130969472, 2130969482, 2130969662};
	public static final int[] STYLEABLE_x4
			= new int[]{2130969239, 2130969454, 2130969663, 2130969806, 2130969812};
	public static final int[] STYLEABLE_y4
			= new int[]{16842931, 16842964, 16842973, 16843039, 2130968712, 2130969061, 2130969062, 2130969089, 2130969109, 2130969239, 2130969446, 2130969448, 2130969450, 2130969451, 2130969452, 2130969453, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969469, 2130969472, 2130969473, 2130969662, 2130969907, 2130969910, 2130969997, 2130969998, 2130969999, 2130970000, 2130970180};
	public static final int[] STYLEABLE_g5
			= new int[]{2130968849, 2130970060};
	public static final int[] STYLEABLE_h5
			= new int[]{2130968661, 2130969066, 2130969067, 2130969068, 2130969581, 2130969648, 2130969659, 2130969706, 2130969727, 2130969774, 2130969883, 2130969972, 2130969973, 2130969974, 2130969975, 2130969976, 2130970183, 2130970184, 2130970185};
	public static final int[] STYLEABLE_i5
			= new int[]{16843126, 16843465, 2130969803};
	public static final int[] STYLEABLE_j5
			= new int[]{2130969985};
	public static final int[] STYLEABLE_k5
			= new int[]{16842972, 16843551, 2130969530, 2130969701, 2130970219};
	public static final int[] STYLEABLE_l5
			= new int[]{2130969639};
	public static final int[] STYLEABLE_n5
			= new int[]{2130969669, 2130970210};
	public static final int[] STYLEABLE_o5
			= new int[]{2130969805, 2130969811};
	public static final int[] STYLEABLE_p5
			= new int[]{16842948, 16842987, 16842993, 2130969170, 2130969171, 2130969172, 2130969181, 2130969182, 2130969488, 2130969881, 2130969962, 2130969978};
	public static final int[] STYLEABLE_q5
			= new int[]{2130969400};
	public static final int[] STYLEABLE_s5
			= new int[]{2130968697};
	public static final int[] STYLEABLE_u5
			= new int[]{16842970, 16843039, 16843296, 16843364, 2130968854, 2130968921, 2130969005, 2130969235, 2130969332, 2130969485, 2130969864, 2130969865, 2130969892, 2130969893, 2130970001, 2130970010, 2130970220};
	public static final int[] STYLEABLE_v5
			= new int[]{2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958};
	public static final int[] STYLEABLE_G5
			= new int[]{2130968937, 2130968938, 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130969907, 2130969910, 2130969994, 2130969995};
	public static final int[] STYLEABLE_H5
			= new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969237, 2130969238, 2130969480, 2130969481, 2130970141, 2130970142, 2130970143, 2130970144, 2130970145, 2130970149, 2130970150, 2130970151, 2130970155, 2130970187, 2130970188, 2130970189, 2130970191};
	public static final int[] STYLEABLE_I5
			= new int[]{2130969959, 2130969960, 2130969961};
	public static final int[] STYLEABLE_J5
			= new int[]{16843039, 2130968617, 2130968642, 2130968675, 2130968678, 2130968679, 2130969109, 2130969649};
	public static final int[] STYLEABLE_S5
			= new int[]{16842930, 16843126, 16843131, 16843362, 2130969839};
	public static final int[] STYLEABLE_T5
			= new int[]{16842960, 2130968928};
	/**
	 * Same six values in the same order as STYLEABLE_h, but held in its own array object, so
	 * equality by reference fails and changes to one array are not seen in the other.
	 */
	public static final int[] STYLEABLE_U5
			= new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
	/**
	 * A one-element array holding 16843161, the value that also opens STYLEABLE_j.
	 */
	public static final int[] STYLEABLE_V5
			= new int[]{16843161};
	public static final int[] STYLEABLE_W5
			= new int[]{2130969006};
	public static final int[] STYLEABLE_X5
			= new int[]{16843044, 16843045, 16843074, 2130969932, 2130969971, 2130970023, 2130970024, 2130970028, 2130970146, 2130970147, 2130970148, 2130970186, 2130970193, 2130970194};
	/**
	 * One element, 2130970208, so only index 0 is valid.
	 */
	public static final int[] STYLEABLE_Y5
			= new int[]{2130970208};
	public static final int[] STYLEABLE_Z5
			= new int[]{16842754, 16842994, 16843087};
	public static final int[] STYLEABLE_a6
			= new int[]{2130970031, 2130970032, 2130970033, 2130970034, 2130970035, 2130970036, 2130970037, 2130970038, 2130970039, 2130970040, 2130970041, 2130970042, 2130970043, 2130970044, 2130970045, 2130970046, 2130970047, 2130970048, 2130970049, 2130970050, 2130970051, 2130970052, 2130970054, 2130970056, 2130970057, 2130970058};
	public static final int[] STYLEABLE_B6
			= new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969218, 2130969227, 2130970065, 2130970121};
	public static final int[] STYLEABLE_P6
			= new int[]{2130970116};
	/**
	 * Holds 67 values, seven smaller ones first and then larger ones in rising order, so valid
	 * indexes run from 0 to 66. This covers INDEX_e8 = 66, the largest index constant here, which
	 * reads the last value, 2130970009.
	 */
	public static final int[] STYLEABLE_R6
			= new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969135, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969145, 2130969241, 2130969242, 2130969243, 2130969244, 2130969249, 2130969250, 2130969251, 2130969252, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820, 2130969832, 2130969833, 2130969834, 2130969853, 2130969854, 2130969855, 2130969907, 2130969910, 2130969980, 2130969981, 2130969982, 2130969983, 2130969984, 2130970007, 2130970008, 2130970009};
	public static final int[] STYLEABLE_f8
			= new int[]{16842804, 2130969130, 2130969131};
	public static final int[] STYLEABLE_j8
			= new int[]{16842927, 16843072, 2130968736, 2130968862, 2130968863, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130969603, 2130969605, 2130969650, 2130969662, 2130969720, 2130969721, 2130969839, 2130970002, 2130970004, 2130970005, 2130970158, 2130970162, 2130970163, 2130970164, 2130970165, 2130970166, 2130970167, 2130970169, 2130970170};
	public static final int[] STYLEABLE_k8
			= new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968678};
	public static final int[] STYLEABLE_l8
			= new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970195};
	public static final int[] STYLEABLE_m8
			= new int[]{16842960, 2130968668, 2130968924, 2130968925, 2130969095, 2130969487, 2130969698, 2130969821, 2130969979, 2130970196, 2130970198};
	public static final int[] STYLEABLE_n8
			= new int[]{2130968928, 2130969877, 2130969878, 2130969879, 2130969880};
	public static final int[] STYLEABLE_o8
			= new int[]{16842752, 16842970, 2130969807, 2130969810, 2130970138};
	public static final int[] STYLEABLE_p8
			= new int[]{16842964, 2130968678, 2130968679};
	/**
	 * One element, 16842948, the same value that opens STYLEABLE_A1, STYLEABLE_B1 and
	 * STYLEABLE_D1.
	 */
	public static final int[] STYLEABLE_q8
			= new int[]{16842948};
	/**
	 * Three values, so only indexes 0 to 2 are valid. 16842960 at position 0 also opens
	 * STYLEABLE_T5 and STYLEABLE_m8.
	 */
	public static final int[] STYLEABLE_r8
			= new int[]{16842960, 16842994, 16842995};
}
