package es.alvato;

/*
   Permission name used for C2D messages.
*/
public final class Manifest {
    /**
     * Mirrors the generated Manifest.permission layout.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "es.alvato.permission.C2D_MESSAGE";
    }
}
