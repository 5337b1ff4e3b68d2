package app.emoji.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vanniktech.emoji.f_2;
import com.vanniktech.emoji.v_2;
import com.vanniktech.emoji.x_2;

public class EmojiGridAdapter extends BaseAdapter {

    Context context;
    /**
     * Must equal one of the getIconsForStyle keys, such as "peach_life", for any cells to show.
     */
    String style;
    /**
     * Each list's order is its grid order and its length is its cell count: 40 here, 41 for spring
     * fling, and 39 for halloween, unicorn and winter joy.
     */
    private int[] avocadoEmojis = {
            v_2.a, v_2.b, v_2.c, v_2.d, v_2.e, v_2.f, v_2.g, v_2.h, v_2.i, v_2.j,
            v_2.k, v_2.l, v_2.m, v_2.n, v_2.o, v_2.p, v_2.q, v_2.r, v_2.s, v_2.t,
            v_2.u, v_2.v, v_2.w, v_2.x, v_2.y, v_2.z, v_2.A, v_2.B, v_2.C, v_2.D,
            v_2.E, v_2.F, v_2.G, v_2.H, v_2.I, v_2.J, v_2.K, v_2.L, v_2.M, v_2.N
    };

    private int[] eggplantEmojis = {
            v_2.E0, v_2.F0, v_2.G0, v_2.H0, v_2.I0, v_2.J0, v_2.K0, v_2.L0, v_2.M0, v_2.N0,
            v_2.O0, v_2.P0, v_2.Q0, v_2.R0, v_2.S0, v_2.T0, v_2.U0, v_2.V0, v_2.W0, v_2.X0,
            v_2.Y0, v_2.Z0, v_2.a1, v_2.b1, v_2.c1, v_2.d1, v_2.e1, v_2.f1, v_2.g1, v_2.h1,
            v_2.i1, v_2.j1, v_2.k1, v_2.l1, v_2.m1, v_2.n1, v_2.o1, v_2.p1, v_2.q1, v_2.r1
    };

    private int[] halloweenEmojis = {
            v_2.u1, v_2.v1, v_2.w1, v_2.x1, v_2.y1, v_2.z1, v_2.A1, v_2.B1, v_2.C1, v_2.D1,
            v_2.E1, v_2.F1, v_2.G1, v_2.H1, v_2.I1, v_2.J1, v_2.K1, v_2.L1, v_2.M1, v_2.N1,
            v_2.O1, v_2.P1, v_2.Q1, v_2.R1, v_2.S1, v_2.T1, v_2.U1, v_2.V1, v_2.W1, v_2.X1,
            v_2.Y1, v_2.Z1, v_2.a2, v_2.b2, v_2.c2, v_2.d2, v_2.e2, v_2.f2, v_2.g2
    };

    private int[] peachLifeEmojis = {
            v_2.s2, v_2.t2, v_2.u2, v_2.v2, v_2.w2, v_2.x2, v_2.y2, v_2.z2, v_2.A2, v_2.B2,
            v_2.C2, v_2.D2, v_2.E2, v_2.F2, v_2.G2, v_2.H2, v_2.I2, v_2.J2, v_2.K2, v_2.L2,
            v_2.M2, v_2.N2, v_2.O2, v_2.P2, v_2.Q2, v_2.R2, v_2.S2, v_2.T2, v_2.U2, v_2.V2,
            v_2.W2, v_2.X2, v_2.Y2, v_2.Z2, v_2.a3, v_2.b3, v_2.c3, v_2.d3, v_2.e3, v_2.f3
    };

    private int[] smileyGuyEmojis = {
            v_2.W3, v_2.X3, v_2.Y3, v_2.Z3, v_2.a4, v_2.b4, v_2.c4, v_2.d4, v_2.e4, v_2.f4,
            v_2.g4, v_2.h4, v_2.i4, v_2.j4, v_2.k4, v_2.l4, v_2.m4, v_2.n4, v_2.o4, v_2.p4,
            v_2.q4, v_2.r4, v_2.s4, v_2.t4, v_2.u4, v_2.v4, v_2.w4, v_2.x4, v_2.y4, v_2.z4,
            v_2.A4, v_2.B4, v_2.C4, v_2.D4, v_2.E4, v_2.F4, v_2.G4, v_2.H4, v_2.I4, v_2.J4
    };

    private int[] springFlingEmojis = {
            v_2.h3, v_2.i3, v_2.j3, v_2.k3, v_2.l3, v_2.m3, v_2.n3, v_2.o3, v_2.p3, v_2.q3,
            v_2.r3, v_2.s3, v_2.t3, v_2.u3, v_2.v3, v_2.w3, v_2.x3, v_2.y3, v_2.z3, v_2.A3,
            v_2.B3, v_2.C3, v_2.D3, v_2.E3, v_2.F3, v_2.G3, v_2.H3, v_2.I3, v_2.J3, v_2.K3,
            v_2.L3, v_2.M3, v_2.N3, v_2.O3, v_2.P3, v_2.Q3, v_2.R3, v_2.S3, v_2.T3, v_2.U3, v_2.V3
    };

    private int[] summerFunEmojis = {
            v_2.y5, v_2.z5, v_2.A5, v_2.B5, v_2.C5, v_2.D5, v_2.E5, v_2.F5, v_2.G5, v_2.H5,
            v_2.I5, v_2.J5, v_2.K5, v_2.L5, v_2.M5, v_2.N5, v_2.O5, v_2.P5, v_2.Q5, v_2.R5,
            v_2.S5, v_2.T5, v_2.U5, v_2.V5, v_2.W5, v_2.X5, v_2.Y5, v_2.Z5, v_2.a6, v_2.b6,
            v_2.c6, v_2.d6, v_2.e6, v_2.f6, v_2.g6, v_2.h6, v_2.i6, v_2.j6, v_2.k6, v_2.l6
    };

    private int[] sweetSassyEmojis = {
            v_2.K4, v_2.L4, v_2.M4, v_2.N4, v_2.O4, v_2.P4, v_2.Q4, v_2.R4, v_2.S4, v_2.T4,
            v_2.U4, v_2.V4, v_2.W4, v_2.X4, v_2.Y4, v_2.Z4, v_2.a5, v_2.b5, v_2.c5, v_2.d5,
            v_2.e5, v_2.f5, v_2.g5, v_2.h5, v_2.i5, v_2.j5, v_2.k5, v_2.l5, v_2.m5, v_2.n5,
            v_2.o5, v_2.p5, v_2.q5, v_2.r5, v_2.s5, v_2.t5, v_2.u5, v_2.v5, v_2.w5, v_2.x5
    };

    private int[] unicornEmojis = {
            v_2.m6, v_2.n6, v_2.o6, v_2.p6, v_2.q6, v_2.r6, v_2.s6, v_2.t6, v_2.u6, v_2.v6,
            v_2.w6, v_2.x6, v_2.y6, v_2.z6, v_2.A6, v_2.B6, v_2.C6, v_2.D6, v_2.E6, v_2.F6,
            v_2.G6, v_2.H6, v_2.I6, v_2.J6, v_2.K6, v_2.L6, v_2.M6, v_2.N6, v_2.O6, v_2.P6,
            v_2.Q6, v_2.R6, v_2.S6, v_2.T6, v_2.U6, v_2.V6, v_2.W6, v_2.X6, v_2.Y6
    };

    private int[] winterJoyEmojis = {
            v_2.a7, v_2.b7, v_2.c7, v_2.d7, v_2.e7, v_2.f7, v_2.g7, v_2.h7, v_2.i7, v_2.j7,
            v_2.k7, v_2.l7, v_2.m7, v_2.n7, v_2.o7, v_2.p7, v_2.q7, v_2.r7, v_2.s7, v_2.t7,
            v_2.u7, v_2.v7, v_2.w7, v_2.x7, v_2.y7, v_2.z7, v_2.A7, v_2.B7, v_2.C7, v_2.D7,
            v_2.E7, v_2.F7, v_2.G7, v_2.H7, v_2.I7, v_2.J7, v_2.K7, v_2.L7, v_2.M7
    };

    /**
     * These ids are handed to the listener rather than set on the ImageView; see getView.
     */
    private int[] animatedEmojis = {
            v_2.O, v_2.P, v_2.Q, v_2.R, v_2.S, v_2.T, v_2.U, v_2.V, v_2.W, v_2.X,
            v_2.Y, v_2.Z, v_2.a0, v_2.b0, v_2.c0, v_2.d0, v_2.e0, v_2.f0, v_2.g0, v_2.h0,
            v_2.i0, v_2.j0, v_2.k0, v_2.l0, v_2.m0, v_2.n0, v_2.o0, v_2.p0, v_2.q0, v_2.r0,
            v_2.s0, v_2.t0, v_2.u0, v_2.v0, v_2.w0, v_2.x0, v_2.y0, v_2.z0, v_2.A0, v_2.B0
    };

    // Return the list of icons
    private int[] getIconsForStyle(String style) {
        // One list for each theme.
        switch (style) {
            // Keys match exactly and case-sensitively; a null style throws NullPointerException at
            // the switch.
            case "avocado":
                return avocadoEmojis;
            case "eggplant":
                return eggplantEmojis;
            case "halloween":
                return halloweenEmojis;
            case "peach_life":
                return peachLifeEmojis;
            case "smiley_guy":
                return smileyGuyEmojis;
            case "spring_fling":
                return springFlingEmojis;
            case "summer_fun":
                return summerFunEmojis;
            case "sweet_sassy":
                return sweetSassyEmojis;
            case "unicorn":
                return unicornEmojis;
            case "winter_joy":
                return winterJoyEmojis;
            case "animated_emojis":
                return animatedEmojis;
            // The animal style and any unknown key both yield an empty list, so the grid shows no
            // cells.
            case "animal":
                return new int[]{ };
        }
        return new int[]{ };
    }

    @Override
    public Integer getItem(int position) {
        // The list is looked up from style on every call, so changing style changes the contents;
        // position must lie in 0..getCount()-1.
        return getIconsForStyle(style)[position];
    }

    @Override
    public int getCount() {
        return getIconsForStyle(style).length;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable across a change of style.
        return position;
    }

    /**
     * listener may be null; cells are then inflated but no image is set.
     */
    public EmojiGridAdapter(Context ctx, f_2 listener, String style) {
        this.context = ctx;
        this.style = style;
        this.listener = listener;
    }

    private f_2 listener;

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        int emoji = getItem(position);
        ImageView iv;

        if (v == null) {
            // Inflates without attaching because AdapterView adds the child itself; the layout's
            // root must be an ImageView for the cast.
            iv = (ImageView) LayoutInflater.from(context).inflate(x_2.e, parent, false);
        } else {
            iv = (ImageView) v;
        }
        if (listener != null) {
            // Animated ids go to the listener together with the target view; other styles load the
            // resource directly.
            if(style.equals("animated_emojis")){
                listener.d(emoji, iv);
            } else {
                iv.setImageResource(emoji);
            }
        }
        return iv;
    }

}
