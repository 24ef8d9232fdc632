/*
 * run swaps in the shelf copy of the book, fetches award info on a first open, builds the chapter
 * list and gives it with the read record to a ChapterHelper, whose record it then uses. It then
 * loads the current chapter's text, downloading it through ChapterDownloadTask.fetch when
 * ChapterCache reports it available, and turns a search offset into a paragraph position. The
 * static lastOpenedBookId, set only when run reaches its end, decides firstLoad for the next task.
 */
package com.pelverix.task;

import android.content.Context;
import android.text.Html;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.ChapterHelper;
import com.pelverix.db.BookDao;
import com.pelverix.exception.BookFileNotFoundException;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.task.online.ChapterCache;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import app.api.BookApi;

/**
 * Opens a book for the reader: its chapter list (from the server, or from the file of an imported
 * TXT or EPUB book), the position to start at, and the text of that chapter (fetched when it is
 * free or bought and not yet on the device). The result is the ChapterHelper the reader view shows.
 */
public class BookOpenInitTask extends BaseTask {

    /**
     * Matches a line that, after optional spaces, tabs or ideographic spaces, starts with 第, a
     * number in Arabic, full-width or Chinese digits and one of 章节回卷集部篇, or with Chapter and
     * digits, plus at most 30 more characters; group 1 drops the leading blanks.
     */
    private static final Pattern HEADING = Pattern.compile("(?m)^[ \\t\u3000]*((第[0-9０-９零一二三四五六七八九十百千万两〇]+[章节回卷集部篇]|Chapter\\s*\\d+)[^\\n]{0,30})$");
    private static final int PART_LENGTH = 10000;
    private static String lastOpenedBookId;

    private Book book;
    private final ReaderStyle readerStyle;
    private ReadRecord readRecord;
    private int searchStart = -1;
    private final boolean firstLoad;
    private AwardInfo awardInfo;
    private ChapterHelper resultHelper;
    private boolean keepLoading;

    public BookOpenInitTask(Context context, Book book, ReaderStyle readerStyle, ReadRecord readRecord, boolean showErrorDialog) {
        super(context);
        this.book = book;
        this.readerStyle = readerStyle;
        this.readRecord = readRecord;
        // Decided when the task is built, so two tasks built for one book before either finishes
        // both count as first loads.
        this.firstLoad = !book.getBookID().equals(lastOpenedBookId);
    }

    /** Opens at a search hit: the chapter and the character offset in its text. */
    public BookOpenInitTask(Context context, Book book, ReaderStyle readerStyle, int chapterIndex, int start) {
        // Setting a fresh record after passing null keeps run from loading the saved position;
        // only the chapter index is set.
        this(context, book, readerStyle, null, false);
        readRecord = new ReadRecord();
        readRecord.setChapterIndex(chapterIndex);
        searchStart = start;
    }

    public BookOpenInitTask(Context context, Book book, ReaderStyle readerStyle, Bookmark bookmark) {
        this(context, book, readerStyle, GsonUtil.getGson().fromJson(GsonUtil.getGson().toJson(bookmark), ReadRecord.class), false);
    }

    @Override
    protected Object run() throws Exception {
        String bookId = book.getBookID();
        Book saved = new BookDao().getBook(bookId);
        if (saved != null) book = saved;
        if (firstLoad) {
            try {
                awardInfo = new BookApi().getBookAwardInfo(bookId, true);
            } catch (Exception e) {
                handleException(e);
            }
        }
        List<ChapterInfo> chapters = new ArrayList<>();
        if (book.isImportedBook() && (book.getBookType() == Book.BookType.TXT || book.getBookType() == Book.BookType.EPUB)) {
            chapters = readBookFile();
        } else {
            for (OnLineChapterInfo c : ChapterCache.getChapterInfoList(bookId))
                chapters.add(new ChapterInfo(c.getId(), c.getTitle(), c));
        }
        if (readRecord == null) readRecord = ReadRecordHelper.getReadRecord(bookId);
        resultHelper = new ChapterHelper(book, chapters, readerStyle, readRecord);
        readRecord = resultHelper.getReadRecord();
        // Returns before lastOpenedBookId is set, so the next open of this book is again a first
        // load.
        if (chapters.isEmpty()) return resultHelper;
        OnLineChapterInfo current = chapters.get(readRecord.getChapterIndex()).getOnLineChapterInfo();
        String text = ChapterHelper.loadText(book, chapters.get(readRecord.getChapterIndex()).getId());
        // Needs no local text, an online chapter (imported chapters have no OnLineChapterInfo) and
        // STATUS_AVAILABLE; a failed download goes to handleException and leaves text null.
        if (text == null && current != null && ChapterCache.checkStatus(current, book, current.getCoin()) == ChapterCache.STATUS_AVAILABLE) {
            try {
                ChapterDownloadTask.fetch(current, UserManager.getUserId(), book);
                text = ChapterHelper.loadText(book, current.getId());
            } catch (Exception e) {
                handleException(e);
            }
        }
        keepLoading = text == null;
        if (text != null && searchStart > 0) {
            // For text "A\nBC\nDEF" and searchStart 6, lineStart is 5 and the lines before it, A
            // and BC, make the paragraph 3; head is D, so the in-paragraph index is 2 + 1 = 3. A
            // searchStart of 0 changes nothing.
            int lineStart = text.lastIndexOf('\n', Math.min(searchStart, text.length()) - 1) + 1;
            int paragraph = 1;
            for (String p : text.substring(0, lineStart).split("\n"))
                if (!p.replace('\u3000', ' ').trim().isEmpty()) paragraph++;
            readRecord.setShowableIndex(paragraph);
            String head = text.substring(lineStart, Math.min(searchStart, text.length())).replace('\u3000', ' ');
            readRecord.setIndexOfShowable(2 + head.replaceAll("^\\s+", "").length());
        }
        lastOpenedBookId = bookId;
        return resultHelper;
    }

    /** An imported book's chapters from its file; their texts are saved where ChapterHelper.loadText reads them. */
    private List<ChapterInfo> readBookFile() throws Exception {
        File file = new File(book.getBookURL());
        if (!file.isFile()) throw new BookFileNotFoundException("书籍文件不存在：" + book.getBookURL());
        List<ChapterInfo> chapters = new ArrayList<>();
        for (String[] part : book.getBookType() == Book.BookType.EPUB ? readEpub(file) : splitTxt(decode(Files.readAllBytes(file.toPath())))) {
            // Blank parts, such as an empty preface, are skipped before an id is given, so ids run
            // 0, 1, 2 without gaps and an untitled third part is named 第3部分.
            if (part[1].trim().isEmpty()) continue;
            String id = String.valueOf(chapters.size());
            IOUtil.saveFileForText(PathUtil.getChapterFilePath(book.getBookID(), id), part[1]);
            chapters.add(new ChapterInfo(id, part[0] != null ? part[0] : "第" + (chapters.size() + 1) + "部分", null));
        }
        return chapters;
    }

    /** UTF-8 text, else GB18030 (the usual encoding of Chinese TXT books). */
    private static String decode(byte[] bytes) throws Exception {
        try {
            // A decoder from newDecoder reports malformed input instead of replacing it, so any
            // invalid UTF-8 throws and the file is read as GB18030; a leading byte order mark is
            // removed.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString().replace("\uFEFF", "");
        } catch (CharacterCodingException e) {
            return new String(bytes, "GB18030");
        }
    }

    /** {title, text} for each chapter, cut at the chapter headings, or into parts of about PART_LENGTH characters when there are none. */
    private static List<String[]> splitTxt(String text) {
        List<String[]> parts = new ArrayList<>();
        Matcher heading = HEADING.matcher(text);
        int start = 0;
        // Text before the first heading becomes a part titled 前言, and heading lines stay out of
        // every body because start moves to heading.end().
        String title = "前言";
        while (heading.find()) {
            parts.add(new String[]{title, text.substring(start, heading.start())});
            title = heading.group(1).trim();
            start = heading.end();
        }
        // start is still 0 only when no heading matched; an empty text then gives no parts.
        if (start > 0) {
            parts.add(new String[]{title, text.substring(start)});
            return parts;
        }
        while (start < text.length()) {
            // Each part ends after the first line break at or past start + PART_LENGTH: with
            // breaks at 10049 and 20099 in 25000 characters, parts are 10050, 10050 and 4900
            // characters; no break leaves the rest as one part.
            int end = text.indexOf('\n', Math.min(start + PART_LENGTH, text.length()));
            end = end < 0 ? text.length() : end + 1;
            parts.add(new String[]{null, text.substring(start, end)});
            start = end;
        }
        return parts;
    }

    /** {title, text} for each document of the reading order (the OPF spine); the title is its first heading. */
    private static List<String[]> readEpub(File file) throws Exception {
        List<String[]> parts = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            // The container's full-path names the OPF file; its manifest items map id to href and
            // its spine itemrefs give the order, and the <item\s pattern cannot match <itemref.
            String opf = attr(entry(zip, "META-INF/container.xml"), "full-path"), pkg = entry(zip, opf);
            Map<String, String> hrefs = new HashMap<>();
            for (Matcher item = Pattern.compile("<item\\s[^>]*>").matcher(pkg); item.find(); )
                hrefs.put(attr(item.group(), "id"), attr(item.group(), "href"));
            for (Matcher ref = Pattern.compile("<itemref\\s[^>]*>").matcher(pkg); ref.find(); ) {
                // Hrefs resolve against the OPF path, so OEBPS/content.opf with text/c1.xhtml
                // reads OEBPS/text/c1.xhtml; the head is cut so its title text stays out of the
                // body.
                String html = entry(zip, URI.create(opf).resolve(hrefs.get(attr(ref.group(), "idref"))).getPath()).replaceAll("(?is)<head[\\s>].*?</head>", "");
                Matcher h = Pattern.compile("(?is)<h[1-6][^>]*>(.*?)</h[1-6]>").matcher(html);
                String title = h.find() ? Html.fromHtml(h.group(1)).toString().trim() : null;
                if (title != null) html = html.substring(0, h.start()) + html.substring(h.end());
                // The heading was removed above so the title is not repeated; the object
                // replacement characters Html.fromHtml leaves for images are dropped.
                parts.add(new String[]{title, Html.fromHtml(html).toString().replace("\uFFFC", "")});
            }
        }
        return parts;
    }

    private static String entry(ZipFile zip, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static String attr(String tag, String name) {
        // The leading whitespace keeps id from matching inside idref; the value runs to the next
        // quote, and an absent attribute gives null.
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([^\"']*)").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public Book getLoadedBook() {
        return book;
    }

    public AwardInfo getAwardInfo() {
        return awardInfo;
    }

    public ReadRecord getReadRecord() {
        return readRecord;
    }

    public ChapterHelper getResultHelper() {
        return resultHelper;
    }

    /** The chapter's text is not on the device yet (it must be bought or is still coming). */
    public boolean needKeepLoading() {
        return keepLoading;
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }
}
