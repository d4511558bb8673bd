package com.galretix.primebox.data.model;

/**
 * The gallery's last row.
 */
public class Footer {
}
