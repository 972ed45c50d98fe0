/*
 * Shows a full-screen file browser on the JSR-75 file API: it lists the file-system roots or one
 * directory into dirList, draws that list with icons, a scroll bar and a soft-key bar, and turns
 * key presses into navigation, a five-item popup menu and a delete confirmation. A thread started
 * by the constructor calls repaint every 10 ms until the right soft key sets stopped. Listings run
 * on short-lived threads through the synchronized refresh_files, which hands the results to
 * update_list. update_list and paint share the lock on dirList. The disp field picks one of three
 * modes, and that mode decides both what paint draws and how keyPressed reacts.
 */
package Appl;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BrowseCanvas extends Canvas implements Runnable {
/**
 * Full-screen mode is set before getWidth and getHeight are read, so WIDTH and HEIGHT measure the
 * whole screen. The canvas is made current before its first listing is started.
 */
public BrowseCanvas(Displayable next,Explorer invoker){
          super.setFullScreenMode(true);
          this.next=next;
          this.explorer=invoker;
          cpath=invoker.home;
           
            WIDTH = getWidth();
            HEIGHT = getHeight();
            // Number of list rows that fit above the 14-pixel bottom strip. For example, a HEIGHT
            // of 320 with a 16-pixel medium font gives (320-14)/16 = 19 rows. paint still places
            // rows 16 pixels apart, whatever the font height.
            d_no=(HEIGHT-14)/medium_Font.getHeight();
            thread = new Thread(this);
            thread.start();
            Explorer.display.setCurrent(this);
            // The first listing runs on its own thread so opening the canvas does not wait on
            // file-system access. cpath is the saved Home dir here; "/" lists the roots.
            new Thread(new Runnable(){
                public void run()
                { refresh_files(cpath);
                }
            }).start();
        }
            private boolean stopped=false;
            private Thread thread=null;
            private Displayable next=null;
            private int WIDTH;
            private int HEIGHT;
            /**
             * The three mode codes for disp. d_explore, the list view, is the starting mode.
             */
            private int d_explore=0;
            private int d_menu=1;
            private int d_confirm=2;
            private int disp=d_explore;
            /**
             * Current directory, always starting and ending with "/". A lone "/" means the root
             * list. Opening a folder appends its name and ".." removes the last segment, each
             * taking effect once the new directory lists.
             */
            private String cpath="/";
            /**
             * True while the root list is shown. While it is set there is no ".." entry, the
             * parent key does nothing and Delete is refused.
             */
            private boolean isroot=true;
            private Font small_Font = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);
            private Font medium_Font = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
            
            private Vector dirList = new Vector(); 
            /**
             * Cached size of dirList. It is written only under the dirList lock, together with the
             * list, so paint never sees a count that differs from the list.
             */
            private int dirSize=0;
            private Explorer explorer;
            /**
             * Selected row (d_index) and first visible row (d_from). keyPressed keeps d_from <=
             * d_index < d_from + d_no.
             */
            private int d_index=0;
            private int d_from = 0;
            private int d_no;
            private String c_text = "";
            private int m_index=0;
        /**
         * Compares the last four characters, ignoring case. A name needs at least five characters:
         * "a.jpg" gives length 1 and matches, while ".jpg" gives 0 and returns false. Folder names
         * end in "/" and so never match.
         */
        public boolean isImage(String im)
    { int length= im.length()-4;
      if(length<1) return false;
      String s = im.substring(length);
        System.out.println(s);
        if(s.equalsIgnoreCase(".jpg")) return true;
        if(s.equalsIgnoreCase(".gif")) return true;
        if(s.equalsIgnoreCase(".png")) return true;
        if(s.equalsIgnoreCase(".bmp")) return true;
        System.out.println("FALSE");
        return false;
    }
    /**
     * Same four-character suffix test as isImage, with audio and video extensions.
     */
    public boolean isAudio(String im)
    { int length= im.length()-4;
      if(length<1) return false;
      String s = im.substring(length);
        System.out.println(s);
        if(s.equalsIgnoreCase(".wav")) return true;
        if(s.equalsIgnoreCase(".mp3")) return true;
        if(s.equalsIgnoreCase(".mp4")) return true;
        if(s.equalsIgnoreCase(".mid")) return true;
        if(s.equalsIgnoreCase(".amr")) return true;
        System.out.println("FALSE");
        return false;
    }
        /**
         * All three modes are >= 0, so the background, the soft-key labels and the list are drawn
         * every time. The menu or the dialog is then drawn over them.
         */
        public void paint(Graphics g)
        {
          if(disp>=0)
          {
           g.setColor(180,220,230);
           g.fillRect(0,0,WIDTH,HEIGHT);  
           g.setColor(0,0,0);
           g.drawLine(0,HEIGHT-12,WIDTH,HEIGHT-12);
           g.drawLine(WIDTH/2,HEIGHT-12,WIDTH/2,HEIGHT);
           g.setFont(small_Font);
          if(disp==d_explore)
          { g.drawString("Options",1,HEIGHT-2,Graphics.BASELINE|Graphics.LEFT);
            g.drawString("Menu",WIDTH-1,HEIGHT-2,Graphics.BASELINE|Graphics.RIGHT);
          }
          else if(disp==d_menu)
          {g.drawString("Back",1,HEIGHT-2,Graphics.BASELINE|Graphics.LEFT);
          }
          else if(disp==d_confirm)
          {g.drawString("Yes",1,HEIGHT-2,Graphics.BASELINE|Graphics.LEFT);
           g.drawString("No",WIDTH-1,HEIGHT-2,Graphics.BASELINE|Graphics.RIGHT);
              
          }
          
           // Under the list's lock, so update_list never rebuilds it mid-paint.
           synchronized(dirList){
           if(dirSize!=0)
           {
              // Draws at most d_no rows, starting at d_from, each 16 pixels below the previous
              // one.
              for(int index=d_from; index - d_from < d_no & index < dirSize; index++)
              {
                String name = ((String)dirList.elementAt(index));
                g.setFont(medium_Font);
                if(index==d_index)
                {g.setColor(90,100,125);   
                 g.fillRect(0,1+(index-d_from)*16,WIDTH,16);
                 g.setColor(0xFFFFFF);
                 g.drawString(name,18,1+(index-d_from)*16,0);
                 
                }
                else
                {g.setColor(0x000000);
                 g.drawString(name,18,1+(index-d_from)*16,0);
                
                }
                // The icon is chosen in this order: trailing "/" for a folder, then "..", then an
                // image extension, then an audio extension, otherwise a plain file.
                if(name.endsWith("/")) g.drawImage(explorer.get_folder(),1,1+(index-d_from)*16,0);
                 else if(name.equalsIgnoreCase("..")) g.drawImage(explorer.get_back(),1,1+(index-d_from)*16,0);
                  else if(isImage(name)) g.drawImage(explorer.get_image(),1,1+(index-d_from)*16,0);
                   else if(isAudio(name)) g.drawImage(explorer.get_audio(),1,1+(index-d_from)*16,0);
                     else g.drawImage(explorer.get_file(),1,1+(index-d_from)*16,0);
                 
              }
            int length=HEIGHT-14;
            // This is integer division with a minimum of 1. With HEIGHT 320 and 10 entries, length
            // is 306 and the thumb is 30 pixels long.
            double sz=length/dirSize;
            if(sz < 1)sz = 1;
            // The thumb's position is proportional to the selection. Continuing the example,
            // d_index 4 gives 1224/10 = 122 in int arithmetic, so the thumb is drawn from 123 to
            // 153.
            double pos=d_index * length/dirSize;
            g.setGrayScale(224);
            g.fillRect(WIDTH-3,0,3,HEIGHT-12);
            g.setGrayScale(0);
            g.drawLine(WIDTH-2,1+(int)pos,WIDTH-2,1+(int)pos+(int)sz);
           }
           }
        
          }
          if(disp==d_menu)
          {String []ss={"New file","Delete","Rename","Copy","Move"};
           
           int sx=0;
           // The 56-pixel box starts at HEIGHT-68 and so ends at HEIGHT-12, on the soft-key bar's
           // line. It holds five 11-pixel rows, and its width comes from the first label plus 25.
           int sy=HEIGHT-13-55;
           int w=small_Font.stringWidth(ss[0])+25;
           int h=56;
           g.setColor(180,220,230);
           g.fillRect(sx,sy,w,h);
           g.setColor(0x000000);
           g.drawRect(sx,sy,w,h);
           g.setFont(small_Font);
           for(int i=0; i<5 ; i++)
           { 
               if(i==m_index)
                 {g.setColor(90,100,125);   
                  g.fillRect(1+sx,sy+1+11*i,w-1,11);
                  g.setColor(0xFFFFFF);
                  g.drawString(ss[i],2,sy+(i+1)*11-1,g.BASELINE|g.LEFT);

                 }
                else
                {g.setColor(0x000000);
                 g.drawString(ss[i],2,sy+(i+1)*11-1,g.BASELINE|g.LEFT);

                }

           }
          } 
         if(disp==d_confirm)
            { String s1="";String s2="";String s3="";
              g.setColor(180,220,230);
              int x=20,y=20;
              // The dialog box is inset 20 pixels from each edge of the screen.
              int sx=WIDTH-x*2;
              int sy=HEIGHT-y*2;
              g.fillRect(x,y,sx,sy);
              g.setColor(0x000000);
              g.drawRect(x,y,sx,sy);
              g.setFont(small_Font);
              g.setColor(255,0,0);
              g.drawString("Confirmation",x+sx/2,y+10,g.BASELINE|g.HCENTER);
              // one line for a text that fits; split a wider one into up to three hyphenated lines
              if(small_Font.stringWidth(c_text) > sx-6)
                 {  int start=1;
                    int end=0;
                    // start grows while its prefix plus a hyphen still fits in sx-4. When the loop
                    // stops, start is one past the longest prefix that fits.
                    while (small_Font.stringWidth(c_text.substring(0,start).concat("-")) <= sx-4)
                        start++;
                    // If text remains, start steps back to the last count that fitted, and
                    // measuring of the second line begins there.
                    if(start < c_text.length())
                    {   start--;
                        end=start+1;
                        // The second line is measured the same way from start, up to the end of
                        // the text. end is stepped back only when text remains for a third line.
                        while(end < c_text.length() && small_Font.stringWidth(c_text.substring(start, end).concat("-")) <= sx-4)
                                end++;
                        if(end - start < c_text.substring(start).length()) 
                                        end--;
                    }
                    s1=c_text.substring(0,start).concat("-");
                    g.setColor(0,0,0);
                    g.drawString(s1,x+sx/2,y+30,g.BASELINE|g.HCENTER);
                    // end stays 0 when no second line was measured.
                    if(end!=0)
                    {s2=c_text.substring(start,end).concat("-");
                     g.drawString(s2,x+sx/2,y+40,g.BASELINE|g.HCENTER);
                    }
                    if(end < c_text.length())
                    {s3=c_text.substring(end);
                     g.drawString(s3,x+sx/2,y+50,g.BASELINE|g.HCENTER);
                    }
                    
                 }
              else
                 {g.setColor(0,0,0);
                  g.drawString(c_text,x+sx/2,y+30,g.BASELINE|g.HCENTER);
                 }
        }  
        
        
        }
        /**
         * Repaint loop of the canvas thread. It exits once stopped is set.
         */
        public void run()
        {
         while(!stopped)
         {
            repaint();
            try {
            thread.sleep(10);
            } catch(Exception e)
            {}
         }
        }
        
        /**
         * A null enumeration leaves the old list in place. Otherwise the list is rebuilt under its
         * lock, with ".." first when the field isroot is false. refresh_files sets isroot before
         * calling this method.
         */
        void update_list(Enumeration e, boolean isr) {
        int index = 0;
        if (e == null) return; 
        synchronized(dirList){
        dirList.removeAllElements();
        if (!isroot) 
            {dirList.insertElementAt("..", index); index++;    
        }
        while (e.hasMoreElements()) 
        {  String s = (String) e.nextElement();dirList.insertElementAt(s, index); 
          index++;
        }
        dirSize=dirList.size();
        }
        
         
    }
    /**
     * Resets the selection to the top, then lists the roots for "/" or the directory contents
     * otherwise, and makes p the current directory once it lists. The returns in the catch blocks
     * still run the finally block, so the connection is closed and update_list is called. With en
     * null, the old list and cpath stay.
     */
    public synchronized void refresh_files(String p) 
    { FileConnection fc = null;
      Enumeration en=null;
      // The selection is reset to the top before the listing is attempted, so a failed listing
      // still moves the selection to row 0 of the old list.
      d_index = 0; 
      d_from = 0;
        try {
     
            if( p.equals("/")) {en = FileSystemRegistry.listRoots(); isroot = true;

            } else 
            {
                fc = (FileConnection) Connector.open("file://"+p);
                if( fc != null) en = fc.list();
                isroot = false;
            }
            // Reached only when listing succeeded. The exception paths skip it and keep the
            // previous directory.
            cpath = p;
        } 
        catch (SecurityException e) {
            explorer.get_errorAlert().setString("Security exception");
            explorer.getDisplay().setCurrent(explorer.get_errorAlert());
            en=null;return;
        }
        catch (Exception ex) {
            explorer.get_errorAlert().setString("FileSystemThread.run- Exception:"+ex.toString());
             explorer.getDisplay().setCurrent(explorer.get_errorAlert());return;
        } 
        finally 
        {
            try 
              {if(fc!= null) fc.close();
          } 
          catch (Exception e) 
        {explorer.get_errorAlert().setString("FileSystemThread.run Exception "+e.toString());
         explorer.getDisplay().setCurrent(explorer.get_errorAlert());
        }
              update_list(en, isroot);
              en = null; fc = null;}

}
    /**
     * Synchronized on the same monitor as refresh_files, so a delete and a listing never run at
     * the same time. On failure the method shows the error alert and closes the connection if it
     * was opened.
     */
    public synchronized void delete(String fileURL) 
 {  FileConnection fileConn = null;
    try 
    {   
        
        fileConn = (FileConnection) Connector.open(fileURL); 
        fileConn.delete(); 
        fileConn.close(); 
        
    } 
     catch (Exception e) 
     { explorer.get_errorAlert().setString("Delete: "+e.toString());
       explorer.getDisplay().setCurrent(explorer.get_errorAlert());
       try { if(fileConn!=null) fileConn.close(); } catch (Exception ce) {}
     }
  }
        /**
         * Only stores the text and switches modes. The repaint loop then draws the dialog.
         */
        public void confirm_dialog(String s)
        {c_text=s;
         disp=d_confirm;
        }
        public void keyPressed(int key)
        {
         if(disp==d_explore)
            switch(key)
            { case -1: d_index--;
                       if(d_index<0) 
                       {    d_index=dirSize-1;
                            if(d_index<d_no)d_from=0;
                               else d_from=d_index-d_no+1;
                       }
                                       
                       // Scrolls up one row when the selection moves above the visible window.
                       if(d_from>d_index)d_from=d_index;
                       
            break;
           // Moving down from the last entry wraps to the top. Otherwise the window scrolls one
           // row when the selection passes its bottom.
           case -2   : d_index++;
                       if(d_index>dirSize-1){ d_index=0; d_from=0;}
                       if(d_index-d_from>d_no-1) d_from++;
            break;
           // Selecting an entry opens a folder or goes to the parent. Selecting a file has no
           // effect.
           case -5   : String name=(String)(dirList.elementAt(d_index));
                        if(name.endsWith("/"))
                        { final String folder=cpath+name;
                           // cpath becomes the folder only once it lists, so one that fails to
                           // open leaves cpath and the list as they were.
                           new Thread(new Runnable(){
                            public void run()
                            {refresh_files(folder);
                          
                             }
                            }
                                     ).start(); 
                        }
                        else if(name.equalsIgnoreCase(".."))
                             { int cc= cpath.length();
                               // Starting at length-2 skips the trailing "/", and the loop walks
                               // back to the previous "/". "/E:/Music/" (length 10) starts at
                               // index 8, stops at 3 and gives "/E:/". From "/E:/" it stops at 0,
                               // giving "/" and the root list.
                               cc-=2;
                               while(cpath.charAt(cc)!='/')
                                       cc--;
                               final String parent = cpath.substring(0,cc+1);
                               new Thread(new Runnable(){
                                public void run()
                                {refresh_files(parent);

                                }
                                }
                                         ).start();
                             }
                         
            break;
           // Opens the menu with its first item selected.
           case -6   : m_index=0;disp=d_menu; 
            break;
           // Ends the repaint thread's loop and shows the screen given to the constructor.
           case -7   : stopped=true;Explorer.display.setCurrent(next);
               
            break;
           // Goes to the parent directory with the same backward walk as "..", but only inside a
           // directory.
           case -11  : if(!isroot )
                           { int cc= cpath.length();
                               cc-=2;
                               while(cpath.charAt(cc)!='/')
                                       cc--;
                               final String parent = cpath.substring(0,cc+1);
                               new Thread(new Runnable(){
                                public void run()
                                {refresh_files(parent);

                                }
                                }
                                         ).start();
                           }
              
           default:
            break; 
        } 
        else if(disp==d_menu)
        {switch(key)
            {case -1: m_index--;if(m_index<0) m_index=0;
             break;
             case -2: m_index++;if(m_index>4) m_index=4;
             break;
             case -6: disp=d_explore;
             break;
             // Only item 1, "Delete", acts. It needs a directory listing, and index 0 there is
             // "..", so that row is never offered for deletion.
             case -5: if(m_index==1 && !isroot)
                         if(d_index>0) confirm_dialog("Are you sure you want to delete file?");
                   
             break;
             default:
             break;
             
            
            }
            
        }
        else if(disp==d_confirm)
        {
         final String path;
         switch(key)
         {
           // The path is built here, before the thread starts, so later selection changes do not
           // alter which file is deleted. One thread deletes, then refreshes the list once the
           // delete has finished.
           case -6: path="file://"+this.cpath+this.dirList.elementAt(this.d_index);
                    new Thread(new Runnable(){
                        public void run()
                        {delete(path);
                         refresh_files(cpath);
                        }
                        }
                        ).start();
                    disp=d_explore;
            break;
           // Same delete-then-refresh sequence as the case above, built from the current directory
           // and the selected name.
           case -5: path="file://"+this.cpath+this.dirList.elementAt(this.d_index);
                    new Thread(new Runnable(){
                        public void run()
                        {delete(path);
                         refresh_files(cpath);
                        }
                        }
                        ).start();
                    disp=d_explore;
            break;
           // Closes the dialog without deleting.
           case -7: disp=d_explore;
            break;
           
               
         }
            
        }
}
}
