package com.lanvitix.jb_clube.printer_agent;

/**
 * Classe abstrata para os drivers das impressoras (Superclasse)
 */
public abstract class PrinterDriver {
    public static int Columns = 50;   // Número Máximo de caracteres por linha
    public static int PixelsWidth = 200; // Largura em pixels
    public static boolean BitmapSupport; // Suporte a bitmaps?

    /** Retorna a tag pro LOG  */
    public abstract String getTag();

    /**
     *
     * Imprime o documento que está sendo recebido
     * @param pDocument Objeto da classe PrintDocument que possui o documento a ser impresso
     */
    public abstract void printDocument(PrintDocument pDocument);
}
