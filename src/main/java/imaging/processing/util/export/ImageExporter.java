/*
 * Turns stored scan pages into shareable files and prepares page images. export reads each
 * document's page paths through ScanDatabaseHelper and writes either one PDF or plain JPEG copies
 * into the TEMP external files directory. It returns FileProvider URIs for them. The image helpers
 * work on OpenCV Mats: toPointArray and scalePoints build the four-point array that
 * cropToQuadrilateral takes, applyFilter changes a Mat in place, and compressToFile re-encodes a
 * file. decodeSampledBitmap and getImageSize read only headers or subsampled pixels, which keeps
 * large photos from being decoded at full size.
 */
package imaging.processing.util.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.android.inder.scanapp.feature.edit.EditActivity;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import app.filetype.FileType;
import scan.database.ScanDatabaseHelper;
import scan.model.FileRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/**
 * Image helpers of the scan pipeline: loading, corner points, perspective crop, the scan filters,
 * re-encoding, and the export of documents as JPEG pages or one PDF each for sharing.
 */
public class ImageExporter {

    /**
     * Cleared before the gallery picker opens.
     */
    public static Object sharedState;

    /**
     * Every page of each file, as JPEG copies or as one PDF per file, as content URIs that a share
     * intent can grant.
     */
    public static ArrayList<Uri> exportAll(Context context, Integer[] fileIds, FileType fileType) {
        // -1 is the value export reads as every page.
        return export(context, -1, fileIds, fileType);
    }

    /**
     * Same as exportAll, with only page number page of each file.
     */
    public static ArrayList<Uri> exportSelected(Context context, int page, Integer[] fileIds, FileType fileType) {
        return export(context, page, fileIds, fileType);
    }

    /**
     * A document whose writing throws is skipped after its stack trace is printed. The returned
     * list can therefore be shorter than fileIds, and anything written before the exception stays
     * in TEMP.
     */
    public static ArrayList<Uri> export(Context context, int page, Integer[] fileIds, FileType fileType) {
        ArrayList<Uri> uris = new ArrayList<>();
        ScanDatabaseHelper database = new ScanDatabaseHelper(context);
        File dir = context.getExternalFilesDir("TEMP");
        // Holds the names already used in this call, so two documents never write to the same
        // file.
        HashSet<String> names = new HashSet<>();
        for (Integer id : fileIds) {
            FileRecord file = database.loadFile(id);
            String[] pages = page == -1 ? file.scannedFiles : new String[]{file.scannedFiles[page]};
            // The document name becomes the file name, with characters a file name can't hold
            // replaced. A name already used in this export gets the document's id added.
            String name = String.valueOf(file.fileName).replaceAll("[^\\w .-]", "_");
            // Example: 'Tax/2020:A' was turned into 'Tax_2020_A'. Two documents named 'Receipt'
            // with ids 4 and 9 export as 'Receipt' and 'Receipt_9'. The loop repeats while a
            // suffixed name is also taken.
            while (!names.add(name)) {
                name += "_" + id;
            }
            try {
                if (fileType == FileType.pdf) {
                    File pdf = new File(dir, name + ".pdf");
                    Document document = new Document();
                    // Zero margins plus the absolute position below make each image cover its
                    // whole page.
                    document.setMargins(0, 0, 0, 0);
                    PdfWriter.getInstance(document, new FileOutputStream(pdf));
                    for (String path : pages) {
                        // Each page is the size of its image.
                        Image image = Image.getInstance(path);
                        // The page size takes effect on the next open() or newPage(). That is why
                        // it is set for every image before the page for that image begins.
                        document.setPageSize(new Rectangle(image.getWidth(), image.getHeight()));
                        // The first image opens the document; each later one starts a new page at
                        // its own size.
                        if (document.isOpen()) {
                            document.newPage();
                        } else {
                            document.open();
                        }
                        // PDF coordinates start at the bottom-left, so (0,0) on a page of the
                        // image's size places the image edge to edge.
                        image.setAbsolutePosition(0, 0);
                        document.add(image);
                    }
                    // Closing finishes and closes the PDF file before its URI is handed out.
                    document.close();
                    uris.add(contentUri(context, pdf));
                } else {
                    for (int i = 0; i < pages.length; i++) {
                        // Files are numbered from 1. All pages give name_1.jpg, name_2.jpg and so
                        // on, while one selected page keeps its own place: index 2 gives
                        // name_3.jpg.
                        File jpeg = new File(dir, name + "_" + (page == -1 ? i + 1 : page + 1) + ".jpg");
                        try (FileChannel src = new FileInputStream(pages[i]).getChannel();
                             FileChannel dst = new FileOutputStream(jpeg).getChannel()) {
                            // The page bytes are copied unchanged, with no decoding or
                            // re-encoding.
                            dst.transferFrom(src, 0, src.size());
                        }
                        uris.add(contentUri(context, jpeg));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uris;
    }

    public static Uri contentUri(Context context, File file) {
        // FileProvider looks up the provider registered under this authority. The file must lie in
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Deletes everything inside directory; the directory itself stays.
     */
    public static void clearDirectory(File directory) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        // Each entry is emptied first, because delete() fails on a non-empty directory. For a
        // plain file, listFiles returns null, which ends the recursion.
        for (File file : files) {
            clearDirectory(file);
            file.delete();
        }
    }

    /**
     * Decodes the image subsampled by the largest power of two that keeps both sides at least
     * reqWidth and reqHeight. Null when the file is missing or not an image.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Example: a 4000x3000 image with a 1000x1000 request goes to 2 (2000x1500). At 4 the
        // height would be 750, so the loop stops and decodes 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * first is the height and second the width.
     */
    public static Pair<Integer, Integer> getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Pair<>(options.outHeight, options.outWidth);
    }

    /**
     * Keys 0, 1, 2, 3 become the points in that order.
     */
    public static Point[] toPointArray(HashMap<Integer, PointF> points) {
        // The keys must run from 0 to size - 1. A missing key makes get return null and the line
        // throws.
        Point[] result = new Point[points.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Point(points.get(i).x, points.get(i).y);
        }
        return result;
    }

    /**
     * Changes the given points in place. Example: factor 0.5 turns (800, 600) into (400, 300).
     */
    public static void scalePoints(Point[] points, double factor) {
        for (Point point : points) {
            point.x *= factor;
            point.y *= factor;
        }
    }

    /**
     * Maps the quad (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right) onto an upright
     * rectangle as wide and high as the quad's longer opposite sides.
     */
    public static Mat cropToQuadrilateral(Mat mat, Point[] points) {
        Point tl = points[0], tr = points[1], bl = points[2], br = points[3];
        // Taking the longer opposite side keeps either pair of edges from being shrunk. Example:
        // tl(0,0), tr(100,0), bl(10,50), br(90,50) give width max(100, 80) = 100 and height
        // max(50.99, 50.99), which rounds to 51.
        double width = Math.max(distance(tl, tr), distance(bl, br));
        double height = Math.max(distance(tl, bl), distance(tr, br));
        // The source points are reordered to tl, tr, br, bl. This pairs them with the clockwise
        // corners of the target rectangle, while the input array puts bl before br.
        Mat transform = Imgproc.getPerspectiveTransform(new MatOfPoint2f(tl, tr, br, bl),
                new MatOfPoint2f(new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)));
        Mat result = new Mat();
        // The output Mat belongs to the caller, who must release it. Only the transform is freed
        // here.
        Imgproc.warpPerspective(mat, result, transform, new Size(Math.round(width), Math.round(height)));
        transform.release();
        return result;
    }

    public static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * Applies the filter in place. GRAYSCALE, SHARP, DENOISED and both black-and-white filters
     * leave one channel; ORIGINAL and PERFECT keep the channels they got. contrast (1.5 to 2.5)
     * sets how strongly PERFECT and SHARP act; blockSize (odd) sets the neighbourhood of the
     * black-and-white thresholds and of SHARP's blur; strength scales the threshold offset and the
     * denoising.
     */
    public static void applyFilter(Mat mat, EditActivity.FilterType filterType, double contrast, int blockSize, float strength) {
        if (filterType == EditActivity.FilterType.ORIGINAL) {
            return;
        }
        if (filterType == EditActivity.FilterType.PERFECT) {
            // Dividing by the blurred page evens out the lighting and whitens the paper; the
            // contrast then darkens the ink.
            // The blur runs on an eighth of the page, which keeps it fast on full-size scans.
            Mat background = new Mat();
            // Math.max(1, …) keeps pages narrower or shorter than 8 pixels from giving a
            // zero-sized Mat.
            Imgproc.resize(mat, background, new Size(Math.max(1, mat.cols() / 8), Math.max(1, mat.rows() / 8)), 0, 0, Imgproc.INTER_AREA);
            // A zero kernel size lets OpenCV derive the kernel from sigma, which is the longer
            // side / 20 + 1. Example: a 2000x1600 page shrinks to 250x200, so sigma is 13.5.
            Imgproc.GaussianBlur(background, background, new Size(0, 0), Math.max(background.cols(), background.rows()) / 20.0 + 1);
            Imgproc.resize(background, background, mat.size());
            // Each value becomes value * 255 / background, per channel. Example: ink at 120 on a
            // background of 160 becomes 191, and paper equal to its background becomes 255.
            Core.divide(mat, background, mat, 255);
            background.release();
            // White stays white: 255 - (contrast / 2 + 0.5) * (255 - value).
            mat.convertTo(mat, -1, contrast / 2 + 0.5, -255 * (contrast / 2 - 0.5));
            return;
        }
        if (mat.channels() > 1) {
            // Four channels are read as RGBA and three as BGR. After the conversion in place,
            // every filter below sees one channel.
            Imgproc.cvtColor(mat, mat, mat.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_BGR2GRAY);
        }
        // Windows must be odd and at least 3 pixels wide.
        int window = 2 * Math.max(blockSize, 1) + 1;
        // Example: blockSize 5 gives an 11-pixel window, and blockSize 0 or below gives 3.
        switch (filterType) {
            case BLACK_AND_WHITE1:
                // A pixel turns white when it is above its window's mean minus strength *
                // contrast. A larger offset therefore turns more faint marks white.
                Imgproc.adaptiveThreshold(mat, mat, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, window, strength * contrast);
                break;
            case BLACK_AND_WHITE2:
                Imgproc.adaptiveThreshold(mat, mat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, window, strength * contrast);
                break;
            case SHARP: {
                Mat blurred = new Mat();
                Imgproc.GaussianBlur(mat, blurred, new Size(window, window), 0);
                // This is an unsharp mask: contrast * pixel + (1 - contrast) * blurred. At
                // contrast 2 it gives 2 * pixel - blurred, so flat areas stay the same and edges
                // are pushed apart.
                Core.addWeighted(mat, contrast, blurred, 1 - contrast, 0, mat);
                blurred.release();
                break;
            }
            case DENOISED:
                // The filter strength h is strength * 2. A higher value removes more noise and
                // also more fine detail.
                Photo.fastNlMeansDenoising(mat, mat, strength * 2);
                break;
            // GRAYSCALE and any other type stop after the grey conversion above.
            default:
                break;
        }
    }

    /**
     * Writes source again as a JPEG of the given quality (0 to 100).
     */
    public static void compressToFile(String source, int quality, String destination) {
        // IMREAD_UNCHANGED keeps the source's channels and depth, so only the JPEG encoding
        // changes.
        Mat mat = Imgcodecs.imread(source, Imgcodecs.IMREAD_UNCHANGED);
        Imgcodecs.imwrite(destination, mat, new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality));
        mat.release();
    }

    public static String currentDateTime() {
        // Uses the device's default time zone. The year-first pattern makes these strings sort in
        // time order.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
