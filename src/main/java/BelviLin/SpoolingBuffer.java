/*
 * Byte buffer that keeps its data in memory or spools it to a random-access file. The file is
 * either a temp file created in a given directory or an existing file opened read-only. inMemory
 * and isTemp select the backing store; reads in memory are tracked by position, and reads from a
 * file by the file pointer. The inner stream classes route InputStream and OutputStream calls to
 * readByte, readBytes, writeByte and appendBytes, so writes through getOutputStream append, while
 * writeBytes truncates first.
 */
package BelviLin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

class SpoolingBuffer {
   private ByteArrayBuilder bytes = new ByteArrayBuilder();
   private boolean inMemory = true;
   private TextBuffer dirPath = new TextBuffer();
   private TextBuffer prefix = new TextBuffer();
   private TextBuffer tempPath = new TextBuffer();
   private RandomAccessFile file = null;
   private long position = 0L;
   private boolean isTemp = false;

   /**
    * An empty path keeps the data in memory; otherwise a temp file with the given prefix is
    * created in path.
    */
   public SpoolingBuffer(String path, String prefix) throws IOException {
      this.dirPath.assign(path);
      this.prefix.assign(prefix);
      this.initTempFile();
   }

   /**
    * Opened read-only and marked non-temp, so closeAndDelete leaves the file on disk.
    */
   public SpoolingBuffer(String path) throws FileNotFoundException {
      this.inMemory = false;
      this.isTemp = false;
      this.file = new RandomAccessFile(path, "r");
   }

   public void rewind() throws IOException {
      this.position = 0L;
      if (this.file != null) {
         this.file.seek(0L);
      }

   }

   public void truncate() throws IOException {
      if (this.inMemory) {
         this.bytes.clear();
         this.position = 0L;
      } else if (this.isTemp) {
         if (this.file != null) {
            // A temp file is emptied in place; setLength(0) also moves the file pointer back to 0.
            this.file.setLength(0L);
         }
      } else {
         if (this.file != null) {
            try {
               this.file.close();
               this.file = null;
            } catch (Exception e) {
            }
         }

         // A read-only file can't be emptied, so it is replaced by a new temp file in dirPath, or
         // by memory when dirPath is empty.
         this.initTempFile();
      }

   }

   /**
    * Deletes the file only when it is a temp file. An IOException from close is swallowed, and the
    * delete is then skipped.
    */
   public void closeAndDelete() {
      this.bytes.clear();
      this.position = 0L;
      if (this.file != null) {
         try {
            this.file.close();
            if (this.isTemp) {
               File f = new File(this.tempPath.getText());
               f.delete();
            }
         } catch (IOException e) {
         }
      }

   }

   /**
    * A non-temp file counts as non-empty even at zero length. No file, or an error while reading
    * the length, counts as empty.
    */
   public boolean isEmpty() {
      if (this.inMemory) {
         return this.bytes.length() == 0;
      } else {
         if (this.file == null) {
            return true;
         } else if (this.isTemp) {
            try {
               return this.file.length() == 0L;
            } catch (IOException e) {
               return true;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Rewinds first, so the whole content is copied from the start in 4096-byte chunks, and the
    * read position ends at the end.
    */
   public void copyTo(ByteArrayBuilder buffer) throws IOException {
      this.rewind();
      InputStream reader = this.getInputStream();
      byte[] data = new byte[4096];

      while(true) {
         int nBytes = reader.read(data);
         if (nBytes <= 0) {
            return;
         }

         buffer.appendBytes(data, 0, nBytes);
      }
   }

   /**
    * Replaces the content: truncate empties the store, and the write then lands at its start.
    */
   public void writeBytesRange(byte[] data, int offS, int length) throws IOException {
      this.truncate();
      this.getOutputStream().write(data, offS, length);
   }

   public void writeBytes(byte[] data) throws IOException {
      this.writeBytesRange(data, 0, data.length);
   }

   /**
    * In memory, the byte is appended at the end whatever the read position; on a file, it is
    * written at the file pointer.
    */
   public void writeByte(int data) throws IOException {
      if (this.inMemory) {
         this.bytes.appendByte(data, 1);
      } else {
         this.file.write(data);
      }

   }

   public void appendBytes(byte[] data, int offS, int length) throws IOException {
      if (this.inMemory) {
         this.bytes.appendBytes(data, offS, length);
      } else {
         this.file.write(data, offS, length);
      }

   }

   /**
    * Returns 0 to 255, or -1 at the end. Masking with 255 keeps a stored byte of -1 from looking
    * like the end, since it reads as 255.
    */
   public int readByte() throws IOException {
      int ret = -1;
      if (this.inMemory) {
         if (this.position < (long)this.bytes.length()) {
            ret = this.bytes.byteAt((int)this.position) & 255;
            ++this.position;
         }
      } else if (this.file != null) {
         ret = this.file.read();
      }

      return ret;
   }

   /**
    * In memory, copies at most maxToRead bytes from position and returns -1 when none are left.
    * For example, length 10, position 8 and maxToRead 4 copies 2 bytes and returns 2.
    */
   public int readBytes(byte[] data, int offS, int maxToRead) throws IOException {
      if (this.inMemory) {
         int nBytes = this.bytes.length() - (int)this.position;
         if (nBytes <= 0) {
            return -1;
         } else if (nBytes > maxToRead) {
            System.arraycopy(this.bytes.getBuffer(), (int)this.position, data, offS, maxToRead);
            this.position += (long)maxToRead;
            return maxToRead;
         } else {
            System.arraycopy(this.bytes.getBuffer(), (int)this.position, data, offS, nBytes);
            this.position += (long)nBytes;
            return nBytes;
         }
      } else {
         // Returns 0, not -1, when there is no file; copyTo stops on either value.
         return this.file != null ? this.file.read(data, offS, maxToRead) : 0;
      }
   }

   public long getSize() {
      if (this.inMemory) {
         return (long)this.bytes.length();
      } else if (this.file != null) {
         try {
            return this.file.length();
         } catch (IOException e) {
            return 0L;
         }
      } else {
         return 0L;
      }
   }

   /**
    * An empty dirPath switches to memory. Otherwise a temp file with suffix as4temp is created in
    * dirPath, named from prefix (a generated id when prefix is empty), opened read-write, and its
    * absolute path kept for deletion.
    */
   private void initTempFile() throws IOException {
      if (this.dirPath.length() == 0) {
         this.inMemory = true;
      } else {
         this.inMemory = false;
         this.isTemp = true;
         if (this.prefix.length() == 0) {
            this.prefix.assign(IdGenerator.newId());
            this.tempPath.assign(this.prefix.toString());
         }

         File f = File.createTempFile(this.prefix.toString(), "as4temp", new File(this.dirPath.toString()));
         this.file = new RandomAccessFile(f, "rw");
         this.tempPath.assign(f.getAbsolutePath());
      }

   }

   /**
    * Affects only later initTempFile calls, which happen when truncate replaces a non-temp file;
    * the current store is unchanged.
    */
   public void setPath(String path) {
      this.dirPath.assign(path);
   }

   public OutputStream getOutputStream() {
      return new BufferOutputStream(this);
   }

   public InputStream getInputStream() {
      return new BufferInputStream(this);
   }

   public long getPosition() throws IOException {
      if (this.inMemory) {
         return this.position;
      } else {
         return this.file != null ? this.file.getFilePointer() : 0L;
      }
   }

   class BufferInputStream extends InputStream {
      private SpoolingBuffer owner;

      public BufferInputStream(SpoolingBuffer par1) {
         this.owner = par1;
      }

      @Override
      public int read() throws IOException {
         return this.owner.readByte();
      }

      /**
       * Bytes left between the read position and the size, narrowed to int.
       */
      @Override
      public int available() throws IOException {
         long position = this.owner.getSize() - this.owner.getPosition();
         return (int)position;
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException {
         return this.owner.readBytes(b, off, len);
      }
   }

   class BufferOutputStream extends OutputStream {
      private SpoolingBuffer owner;

      public BufferOutputStream(SpoolingBuffer par1) {
         this.owner = par1;
      }

      @Override
      public void write(int data) throws IOException {
         this.owner.writeByte(data);
      }

      @Override
      public void write(byte[] data, int offset, int length) throws IOException {
         this.owner.appendBytes(data, offset, length);
      }
   }
}
