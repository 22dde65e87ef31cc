/*
 * Shrinks images for storage and looks up image and thumbnail file paths in the MediaStore. The
 * file-based compress overloads first decode bounds only and pick an integer sample size from the
 * longer side before decoding the pixels. Encoding overloads then re-encode as JPEG at falling
 * quality until the bytes fit maxbytes and write the bytes to dstfile. MediaStore lookups query
 * the external image or thumbnail tables, bind ids as selection arguments, close their cursors in
 * finally, and log any exception instead of throwing, returning what was gathered so far or null.
 */
package com.valvifen.android.common.ui.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtils 
{
	private static final Logger logger = LoggerFactory.getLogger(ImageUtils.class);
    
	/**
	 * Decodes with a sampling factor, then steps the JPEG quality down until the size is at most
	 * maxbytes. A file that cannot be decoded gives false.
	 */
	public static boolean compress(String srcfile,String dstfile,float maxheight,float maxwidth,int maxbytes)
	{
		BitmapFactory.Options newOpts = new BitmapFactory.Options();   
		  //开始读入图片，此时把options.inJustDecodeBounds 设回true了   
		newOpts.inJustDecodeBounds = true;   
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated, which lets the sample size be chosen before memory is spent on the full
		// image.
		BitmapFactory.decodeFile(srcfile, newOpts);   
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可   
		int be = 1;//be=1表示不缩放   
		// For example, a 4000x3000 image with maxwidth 1280 gives 4000/1280=3.125, truncated to 3.
		// A square image matches neither branch and keeps 1, and 1000 wide against 800 gives 1.25,
		// which truncates to 1, so no reduction.
		if (newOpts.outWidth > newOpts.outHeight && newOpts.outWidth > maxwidth) {//如果宽度大的话根据宽度固定大小缩放   
		    be = (int) (newOpts.outWidth / maxwidth);   
		} else if (newOpts.outWidth < newOpts.outHeight && newOpts.outHeight > maxheight) {//如果高度高的话根据高度固定大小缩放   
		    be = (int) (newOpts.outHeight / maxheight);   
		}   
		if (be <= 0) be = 1;   
		// BitmapFactory rounds a sample size down to a power of two, so 3 decodes at half size,
		// for example 2000x1500.
		newOpts.inSampleSize = be;//设置缩放比例   
		 //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了   
		newOpts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcfile, newOpts);   
		// This is also reached when the bounds decode failed, because then no branch applies and
		// the full decode returns null.
		if (bitmap == null) return false;
		//压缩好比例大小后再进行质量压缩   
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);   
		// The first pass reuses quality 100, so effective quality goes 100, 100, 90, 80 and so on.
		// If nothing fits, the quality 0 result is kept.
		int options = 100; 
		
		while ( baos.toByteArray().length > maxbytes && options >= 0) {   //循环判断如果压缩后图片是否大于maxbytes,大于继续压缩	
			baos.reset();   //重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
			options -= 10;   //每次都减少10 
		}  

		FileOutputStream fos = null;
		try {
			// Any existing dstfile is overwritten, and true is returned only after the whole
			// buffer has been written and closed.
			fos = new FileOutputStream(dstfile);
			fos.write(baos.toByteArray());
			fos.flush(); 
			fos.close();
			return true;
		} catch (FileNotFoundException e1) { 
			logger.error("路径错误",e1);
		} catch (IOException e) { 
			logger.error("读写错误",e); 
		}finally{
			if(fos != null){
				try {
					fos.close(); 
				} catch (IOException e) {   
				}   
			}
		}
		
		return false;   
	}
	
	/**
	 * compress bitmap and save to local file.
	 */
	public static boolean compress(Bitmap bitmap,String dstfile,float maxheight,float maxwidth,int maxbytes)
	{   
		// The bitmap is encoded at its current dimensions. Only the same JPEG quality stepping as
		// the file overload is applied, so the result is as small as quality reduction alone can
		// make it.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);   
		int options = 100; 
		
		while ( baos.toByteArray().length > maxbytes && options >= 0) {   //循环判断如果压缩后图片是否大于maxbytes,大于继续压缩	
			baos.reset();   //重置baos即清空baos
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
			options -= 10;   //每次都减少10 
		}  

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dstfile);
			fos.write(baos.toByteArray());
			fos.flush(); 
			fos.close();
			return true;
		} catch (FileNotFoundException e1) { 
			logger.error("路径错误",e1);
		} catch (IOException e) { 
			logger.error("读写错误",e); 
		}finally{
			if(fos != null){
				try {
					fos.close(); 
				} catch (IOException e) {   
				}   
			}
		}
		
		return false;   
	} 
	
	/**
	 * decode a scaled-down bitmap from file and return it.
	 */
	public static Bitmap compress(String pathName,float maxheight,float maxwidth){
		// This follows the same bounds-then-sample decode as the file compress, but returns the
		// bitmap instead of writing it. It yields null when the file cannot be decoded.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();   
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了   
		newOpts.inJustDecodeBounds = true;   
		BitmapFactory.decodeFile(pathName, newOpts);   
		//缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可   
		int be = 1;//be=1表示不缩放   
		if (newOpts.outWidth > newOpts.outHeight && newOpts.outWidth > maxwidth) {//如果宽度大的话根据宽度固定大小缩放   
		    be = (int) (newOpts.outWidth / maxwidth);   
		} else if (newOpts.outWidth < newOpts.outHeight && newOpts.outHeight > maxheight) {//如果高度高的话根据高度固定大小缩放   
		    be = (int) (newOpts.outHeight / maxheight);   
		}   
		if (be <= 0) be = 1;   
		newOpts.inSampleSize = be;//设置缩放比例   
		 //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了   
		newOpts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, newOpts);   
		
		return bitmap;
	}
	
    /**
     * Builds a map from source image id to thumbnail file path over the whole external thumbnail
     * table. An image with several thumbnail rows keeps whichever path comes last in cursor order.
     */
    public Map<String, String> ThumbnailsQuery(Context context) {   
        Map<String, String> datas = new HashMap<String, String>();   
        Cursor cursor = null;   
        try {   
            String[] projection = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };   
    
            cursor = context.getContentResolver().query(   
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);   
            // If the resolver returns no cursor, the resulting exception is caught and logged, and
            // an empty map is returned.
            while (cursor.moveToNext()) {   
                int index_image_id = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);   
                int index_data = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);   
    
                String image_id = cursor.getString(index_image_id);   
                String data = cursor.getString(index_data);   
                    
                datas.put(image_id, data);   
            }   
        } catch (Exception e) {   
        	logger.error(e.getMessage(), e);	
        } finally {   
            if (cursor != null && !cursor.isClosed()) {   
                cursor.close();   
            }   
        }   
    
        return datas;   
    }  
	
    /**
     * Looks up one thumbnail row by its own _ID and returns its file path, or null when no row
     * matches or the query fails.
     */
    public String ThumbnailsPathQuery(Context context,long thumbnails_id) {   
        String data = null;   
        Cursor cursor = null;   
        try {   
            String[] projection = new String[]{ MediaStore.Images.Thumbnails.DATA };   
    
            cursor = context.getContentResolver().query(   
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Thumbnails._ID+" = ?", new String[]{String.valueOf(thumbnails_id)}, null);   
            if(cursor.moveToFirst()){   
                
                data = cursor.getString(0);   
                
            }   
        } catch (Exception e) {   
        	 logger.error(e.getMessage(), e);	
        } finally {   
            if (cursor != null && !cursor.isClosed()) {   
                cursor.close();   
            }   
        }   
    
        return data;   
    }  
    
    /**
     * Matches on IMAGE_ID, so several thumbnail kinds of one image may match. The path of the
     * first row in the resolver's default order is returned.
     */
    public static String ThumbnailsImagePathQuery(Context context,long image_id) {   
        String data = null;   
        Cursor cursor = null;   
        try {   
            String[] projection = new String[]{ MediaStore.Images.Thumbnails.DATA };   
    
            cursor = context.getContentResolver().query(   
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Thumbnails.IMAGE_ID+" = ?", new String[]{String.valueOf(image_id)}, null);   
            if(cursor.moveToFirst()){   
                
                data = cursor.getString(0);   
                
            }   
        } catch (Exception e) {   
        	 logger.error(e.getMessage(), e);	
        } finally {   
            if (cursor != null && !cursor.isClosed()) {   
                cursor.close();   
            }   
        }   
    
        return data;   
    } 
    
    public Bitmap ThumbnailsBitmapQuery(Context context,long thumbnails_id){
    	// getThumbnail treats the id as the source image's id and returns the MICRO_KIND
    	// thumbnail.
    	return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), thumbnails_id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
    }
    
    /**
     * Builds a map from image id to file path over the external images table.
     */
    public Map<String, String> ImagesQuery(Context context) {   
        Map<String, String> datas = new HashMap<String, String>();   
        Cursor cursor = null;   
        try {   
            String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };   
    
            cursor = context.getContentResolver().query(   
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);   
            while (cursor.moveToNext()) {   
                // Fixed indexes 0 and 1 match the order of the projection array, so reordering
                // that array would swap the keys and values.
                int index_image_id = 0;   
                int index_data = 1;   
    
                String image_id = cursor.getString(index_image_id);   
                String data = cursor.getString(index_data);   
                    
                datas.put(image_id, data);   
            }   
        } catch (Exception e) {   
        	logger.error(e.getMessage(), e);	  
        } finally {   
            if (cursor != null && !cursor.isClosed()) {   
                cursor.close();   
            }   
        }   
    
        return datas;   
    }  
    
    /**
     * Returns the file path for one image id, or null when nothing matches or the query throws.
     * The cursor is still closed in finally after the early return.
     */
    public String ImagesQuery(Context context,long image_id) {   
        Cursor cursor = null;   
        try {   
            String[] projection = { MediaStore.Images.Media.DATA };   
    
            cursor = context.getContentResolver().query(   
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media._ID+" = ?", new String[]{String.valueOf(image_id)}, null);   
            
            if(cursor.moveToFirst()){   
            	int index_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);   
	            String data = cursor.getString(index_data); 
	            return data;
            }
        } catch (Exception e) {   
        	logger.error(e.getMessage(), e);	  
        } finally {   
            if (cursor != null && !cursor.isClosed()) {   
                cursor.close();   
            }   
        }   
    
        return null;   
    }  
}
