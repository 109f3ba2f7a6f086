package com.ibm.wca.MassExtract.sqlx.common;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

public class Utilities {

    public static OutputStream openFile(String name) {
                        
            File target = null;
            FileOutputStream out = null;
            DataOutputStream stream = null;

            try {
               target = new File(name);
               out = new FileOutputStream(target);
               stream = new DataOutputStream(out);
            } catch (Exception e) {
             
            }

            return stream;
                        	
	}
	
	
	public static void writeFile(String fileName, String outputString) {

            FileWriter out = null;
            BufferedWriter buff = null;

            try {
               out = new FileWriter(fileName);
               buff = new BufferedWriter(out);
               buff.write(outputString, 0, outputString.length());
               buff.flush(); 
               buff.close();
               out.close();
            } catch (IOException exc) {
            }
	}
	
}
