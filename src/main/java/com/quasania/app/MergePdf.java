/*
 * Lets the user pick several files, choose a save location, and merge them into one PDF with
 * PDFBox. The frame only parents the two dialogs and is disposed once the save dialog closes. The
 * program exits after merging or when either dialog is cancelled.
 */
package com.quasania.app;

import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;

public class MergePdf extends JFrame {

	private static final long serialVersionUID = 1L;

	public MergePdf() {
		super();
	}
	
	public static void main(String[] args) throws Exception 
	{
		JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY );
        chooser.setMultiSelectionEnabled(true);
    
        MergePdf pdf = new MergePdf();
        int opened = chooser.showOpenDialog(pdf);
        
        
        PDFMergerUtility PDFmerger = new PDFMergerUtility();

        File[] files = chooser.getSelectedFiles();
        File file = null;
        PDDocument document = null;
        
		// Cancelling the open dialog, even with files clicked, merges nothing.
		if(opened == JFileChooser.APPROVE_OPTION && files != null && files.length > 0) 
        {
        	
        	// The save dialog opens in the first file's folder; a Windows path like C:\docs\a.pdf
        	// has no slash, so the backslash search gives C:\docs.
        	int idx = files[0].getAbsolutePath().lastIndexOf("/");
        	if(idx == -1) {
        		idx = files[0].getAbsolutePath().lastIndexOf("\\");
        	}
        	chooser = new JFileChooser();
        	File destn = new File(files[0].getAbsolutePath().substring(0, idx));
        	chooser.setCurrentDirectory(destn);
        	chooser.setSelectedFile(new File("merged.pdf"));
    		int option = chooser.showSaveDialog(pdf);
    		pdf.dispose();
    		
    		if (option == JFileChooser.APPROVE_OPTION) {
    			File filesave = chooser.getSelectedFile();
    	        PDFmerger.setDestinationFileName(filesave.getAbsolutePath());
    		}
    		else System.exit(0);
    		
        	// Files sort by path name, so a.pdf's pages come before b.pdf's.
        	Arrays.sort(files);
        	
	        for(File f : files) 
	        {
	        	file = new File(f.getAbsolutePath());
	        	// Loading each file first makes an unreadable PDF throw before anything is
	        	// written.
	        	document = PDDocument.load(file);
	        	PDFmerger.addSource(file);
	        	file = null;
	        	document.close();
	        }
	        
	        // Writes the sources, in the order added, to the chosen destination.
	        PDFmerger.mergeDocuments(null);
        }
		
		System.exit(0);
	}

}
