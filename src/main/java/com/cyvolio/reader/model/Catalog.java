/*
 * Serializable pair of a category's numeric sortid and its sortname.
 */
package com.cyvolio.reader.model;

import java.io.Serializable;

public class Catalog implements Serializable{


    public String sortname;

    public int sortid ;


	
}
