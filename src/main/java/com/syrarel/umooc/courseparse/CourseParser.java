/*
 * Turns course XML into model objects by acting as a SAX content handler with two entry points.
 * parseXmlContent runs in glossary mode and appends one Glossary per glossary element to the
 * course held by a StoreCourse. parseCourse runs in content mode and builds a single
 * LessonSectionItem for one LessonSection, recording every media path it meets as a key in that
 * section's resource map. startElement pushes the element name and creates or extends the current
 * item, characters collects text into the active buffers, and endElement reads the current and
 * parent names to store the collected text before popping the name. The element stack, text
 * buffers, parse mode and current item are instance state shared by all callbacks, and each entry
 * point resets the stack before parsing.
 */
package com.syrarel.umooc.courseparse;

import com.syrarel.umooc.model.Question;
import com.syrarel.umooc.model.QuestionItem;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance can be reused for several parses. State carries over between calls except the
 * element stack, which both entry points clear, and the current item, which parseCourse resets.
 */
public class CourseParser extends DefaultHandler {
    /**
     * mParseStep holds one of these codes. parseXmlContent sets the glossary code and parseCourse
     * sets the content code, and the callbacks branch on that value.
     */
    private static final int COURSE_PARSER_TYPE_MENU = 0, COURSE_PARSER_TYPE_GLOSSARY = 1, COURSE_PARSER_TYPE_TEST = 2, COURSE_PARSER_TYPE_CONTENT = 3;
    /**
     * Maps a 1-based option number to its letter by index, so answer "3" becomes
     * optionNumberCharacters[2], which is "C". Only numbers 1 to 26 have a letter here.
     */
    public static final String[] optionNumberCharacters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Parse mode for the running parse. It is set by the entry point before the parser is started.
     */
    private int mParseStep;
    /**
     * The lesson that errorLog inspects.
     */
    private Lesson mCurrentLesson;
    /**
     * The item under construction. Container elements such as practice, roleplay or audresp create
     * it, and their child elements cast it back to that type, so a child is expected to appear
     * inside its matching container.
     */
    private LessonSectionItem lessonSectionItem;
    /**
     * mElementCharacters holds the text of the innermost open element and is cleared at every
     * element start. mElementGlossary collects the text of an inline glossary term.
     * mElementTranscriptCharacters gathers running text across child elements and inline markup
     * while it is non-null.
     */
    private StringBuffer mElementCharacters, mElementGlossary, mElementTranscriptCharacters;
    /**
     * Stack of open element local names. The last entry is the current element and the one before
     * it is the parent.
     */
    private ArrayList<String> mElementArray;
    /**
     * True between the start and end of a glossary element in content mode. While it is true, text
     * is diverted into mElementGlossary.
     */
    private boolean mGlossaryElement;
    /**
     * Target of glossary mode. Glossaries are added to the Course it returns.
     */
    private StoreCourse mStoreCourse;
    /**
     * Section passed to parseCourse. The audresp branch writes its recordCount.
     */
    private LessonSection _page;
    /**
     * Media paths found during content parsing. Only the keys matter, because every put in this
     * class stores null as the value.
     */
    private HashMap<String, String> resourceMap;
    private Pattern digitPattern = Pattern.compile("\\d+");

    /**
     * Matches a whole prototype of 1 to 180 characters drawn from word characters, whitespace and
     * a fixed set of punctuation and currency signs. It is used only to log prototypes that fall
     * outside that set.
     */
    private Pattern mPrototype = Pattern.compile("[\\w\\s\\$\\!…\\\"’£€\\#\\$“”\\%\\&\\'\\(\\)\\*\\+\\,\\-–—\\.\\/\\:\\;\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]{1,180}?");

    /**
     * Pushes each element except inline glossary terms and prepares the item or buffer that its
     * text or children will fill. The text itself is stored later by endElement.
     */
    @Override
    public void startElement(String uri,String localName, String qName, Attributes attributes) throws SAXException {
        // s and i are inline markup. They are echoed into the transcript buffer as tags, and they
        // are still pushed below like any other element.
        if (localName.equals("s") || localName.equals("i")) {
            //加入tag
            mElementTranscriptCharacters.append("<" + localName + ">");

        }else{
            // In content mode a glossary element is not pushed. Its early return mirrors the early
            // return in endElement before the pop, so the stack stays balanced. mElementCharacters
            // is not cleared either, so the surrounding text keeps accumulating around the term.
            if (mParseStep == COURSE_PARSER_TYPE_CONTENT) {
                if (localName.equals("glossary")) {
                    mGlossaryElement = true;
                    if (mElementGlossary != null) {
                        mElementGlossary.delete(0, mElementGlossary.length());
                    } else {
                        mElementGlossary = new StringBuffer();
                    }
                    return;
                }else if (mElementTranscriptCharacters != null){
                    // While a transcript buffer is open, every other element opens a <b> marker
                    // that endElement closes with </b>. When the element is itself one that starts
                    // a buffer, the clear in its branch below removes this marker again.
                    mElementTranscriptCharacters.append("<b>");
                }
            }
        }
        // Every element start clears mElementCharacters. For a parent with children, only the text
        // from its last child's start onward survives to the parent's end, which is why running
        // text is gathered in the transcript buffer instead.
        mElementArray.add(localName);
        if (mElementCharacters != null) {
            mElementCharacters.delete(0, mElementCharacters.length());
        }else {
            mElementCharacters = new StringBuffer();
        }

        String currentElementName = mElementArray.get(mElementArray.size() - 1);
        String parentElementName = null;
        if (mElementArray.size() > 1) {
            parentElementName = mElementArray.get(mElementArray.size() - 2);
        }

        // In glossary mode each glossary element appends a fresh Glossary, and the word and
        // meaning children later fill the last one in endElement.
        if (mParseStep == COURSE_PARSER_TYPE_GLOSSARY) {

            if(currentElementName != null && currentElementName.equals("glossary")){

                // The first glossary creates the list; later ones append to the existing list.
                if(mStoreCourse.getCourse().getGlossaries() == null){
                    Glossary glossary = new Glossary();
                    ArrayList<Glossary> glossaries = new ArrayList<Glossary>();
                    glossaries.add(glossary);
                    mStoreCourse.getCourse().setGlossaries(glossaries);
                }else{
                    Glossary glossary = new Glossary();
                    ArrayList<Glossary> glossaries = mStoreCourse
                            .getCourse().getGlossaries();
                    glossaries.add(glossary);
                }
            }

        } else {

            // A para_image with a non-blank url becomes an image item, and its path is recorded as
            // a resource.
            if(currentElementName != null && currentElementName.equals("para_image")){
                String url = attributes.getValue("url").trim();
                if (url.trim().equals("")|| url == null) {
                    LogUtil.debug("Error when parsing image");
                } else {
                    lessonSectionItem = new LessonImageItem();
                    ((LessonImageItem) lessonSectionItem).setImage(StringUtil.replaceNull(url));
                    resourceMap.put(StringUtil.replaceNull(url), null);
                }
            }else if(currentElementName != null && currentElementName.equals("para_video")){
                // A para_video needs both url and icon. Both paths are passed through
                // clearnMediaPath before they are stored and recorded.
                if(attributes.getValue("url") != null && attributes.getValue("icon") != null){
                    String url = attributes.getValue("url").trim();
                    String cover = attributes.getValue("icon").trim();
                    if (url.trim().equals("") || url == null) {
                        LogUtil.debug("Error when parsing video");
                    } else {
                        url = clearnMediaPath(url);
                        if (!cover.trim().equals("") && cover != null) {
                            cover = clearnMediaPath(cover);
                        }
                        lessonSectionItem = new LessonLEIVideoItem();
                        ((LessonLEIVideoItem) lessonSectionItem).setVideo(StringUtil.replaceNull(url));
                        ((LessonLEIVideoItem) lessonSectionItem).setCover(StringUtil.replaceNull(cover));
                        resourceMap.put(StringUtil.replaceNull(url), null);
                        resourceMap.put(StringUtil.replaceNull(cover), null);
                    }
                }else{
                    LogUtil.debug("Error when parsing video");
                }
            }else if(currentElementName != null && currentElementName.equals("thinkaboutit")){
                // These container elements create an empty item of their kind. Their child
                // elements fill it in endElement.
                lessonSectionItem = new LessonThinkTextItem();
            }else if(currentElementName != null && currentElementName.equals("f_audio")){
                lessonSectionItem = new LessonLEIAudioItem();
            }else if(currentElementName != null && currentElementName.equals("f_video")){
                lessonSectionItem = new LessonLEIVideoItem();
            }else if(currentElementName != null && currentElementName.equals("practice")){
                lessonSectionItem = new LessonLEIPracticeItem();
                // The optional minutimes attribute is parsed as a decimal integer.
                String minutimes = attributes.getValue("minutimes");
                if (minutimes != null) {
                    int i = Integer.parseInt(minutimes);
                    ((LessonLEIPracticeItem) lessonSectionItem).setMinutimes(i);
                }
                String type = attributes.getValue("type");
                if(type != null){
                    // Practice type codes: mc is 1, mp is 2, ti is 3, tf is 4 and sa is 5. An
                    // unknown or missing type leaves the item's default.
                    if (type.equals("mc")) {
                        lessonSectionItem.setTypePractice(1);
                    } else if (type.equals("mp")) {
                        lessonSectionItem.setTypePractice(2);
                    } else if (type.equals("tf")) {
                        lessonSectionItem.setTypePractice(4);
                    } else if (type.equals("ti")) {
                        lessonSectionItem.setTypePractice(3);
                    } else if (type.equals("sa")) {
                        lessonSectionItem.setTypePractice(5);
                    }
                }
            }else if(parentElementName != null && parentElementName.equals("practice")
                    && currentElementName != null && currentElementName.equals("exer")){
                // Each exer under practice appends a Question, creating the list on first use.
                ArrayList<Question> tskQuestions = ((LessonLEIPracticeItem) lessonSectionItem)
                        .getTskQuestions();
                if (tskQuestions == null) {
                    tskQuestions = new ArrayList<Question>();
                    ((LessonLEIPracticeItem) lessonSectionItem).setTskQuestions(tskQuestions);
                }
                Question question = new Question();
                // The question id is its zero-based position, so the third exer gets id 2.
                question.setQuestionID(tskQuestions.size());

                String type = attributes.getValue("type");
                // An exer without its own type inherits the practice type when that is non-zero.
                // An explicit type uses the same code table as the practice element.
                if (type == null) {
                    if (lessonSectionItem.getTypePractice() != 0) {
                        question.setType(lessonSectionItem.getTypePractice());
                    }
                } else if (type.equals("mc")) {
                    question.setType(1);
                } else if (type.equals("mp")) {
                    question.setType(2);
                } else if (type.equals("tf")) {
                    question.setType(4);
                } else if (type.equals("ti")) {
                    question.setType(3);
                } else if (type.equals("sa")) {
                    question.setType(5);
                }
                tskQuestions.add(question);
            }else if(parentElementName != null && parentElementName.equals("exer")
                    && currentElementName != null && currentElementName.equals("question")){
                // A question element decorates the most recently added Question with optional
                // image and audio files. Blank attribute values are ignored.
                ArrayList<Question> tskQuestions = ((LessonLEIPracticeItem) lessonSectionItem)
                        .getTskQuestions();
                Question question = tskQuestions.get(tskQuestions.size() - 1);
                if(attributes.getValue("imagefile") != null && !attributes.getValue("imagefile").trim().equals("")){
                    String image = attributes.getValue("imagefile");
                    question.setmImage(image);
                    resourceMap.put(StringUtil.replaceNull(image), null);
                }

                if (attributes.getValue("audiofile") != null && !attributes.getValue("audiofile").trim().equals("")) {
                    String audio = attributes.getValue("audiofile");
                    resourceMap.put(StringUtil.replaceNull(audio), null);
                    question.setmAudio(audio);
                }
            }else if (parentElementName != null && parentElementName.equals("exer")
                    && currentElementName != null&& currentElementName.equals("option")) {
                // Each option appends a QuestionItem to the latest question. Its text and index
                // are set when the option ends.
                String image = attributes.getValue("imagefile");
                String audio = attributes.getValue("audiofile");
                ArrayList<Question> tskQuestions = ((LessonLEIPracticeItem) lessonSectionItem).getTskQuestions();
                Question question = tskQuestions.get(tskQuestions.size() - 1);
                List<QuestionItem> items = question.getItems();
                if (items == null) {
                    items = new ArrayList<QuestionItem>();
                    question.setItems(items);
                }

                QuestionItem questionItem = new QuestionItem();
                String link = null;
                // The link prefers the image file and falls back to the audio file. It stays null
                // when StringUtil.valid accepts neither.
                if (StringUtil.valid(image)) {
                    link = image;
                } else if (StringUtil.valid(audio)) {
                    link = audio;
                }
                questionItem.setLink(link);
                question.getItems().add(questionItem);
                if(audio != null && !audio.trim().equals("")){
                    resourceMap.put(StringUtil.replaceNull(audio), null);
                }
                if (image != null && !image.trim().equals("")) {
                    resourceMap.put(StringUtil.replaceNull(image), null);
                }
            }else if(currentElementName != null && currentElementName.equals("f_image")){
                // f_image works like para_image but builds a plain image item.
                String url = attributes.getValue("url").trim();
                if (url.trim().equals("") || url == null) {
                    LogUtil.debug("Error when parsing image");
                } else {
                    lessonSectionItem = new LessonLEIPlainImageItem();
                    ((LessonLEIPlainImageItem) lessonSectionItem)
                            .setImage(StringUtil.replaceNull(url));
                    resourceMap.put(StringUtil.replaceNull(url), null);
                }
            }else if(currentElementName != null && currentElementName.equals("roleplay")){
                // A roleplay item records its cover, full video, two speaker names and two speaker
                // pictures.
                lessonSectionItem = new LessonLEIRolePlayItem();
                String cover = attributes.getValue("starterImage");
                String video = attributes.getValue("fullVideofile");
                String speaker1Name = attributes.getValue("speaker1Name");
                String speaker2Name = attributes.getValue("speaker2Name");
                String speaker1Image = attributes.getValue("speaker1Picture");
                String speaker2Image = attributes.getValue("speaker2Picture");
                // Spaces in picture paths are encoded, so "a b.png" becomes "a%20b.png". Cover and
                // video paths are stored as given.
                if (speaker1Image != null  && speaker1Image.indexOf(" ") != -1) {
                    speaker1Image = speaker1Image.replace(" ", "%20");
                }
                if (speaker2Image != null   && speaker2Image.indexOf(" ") != -1) {
                    speaker2Image = speaker2Image.replace(" ", "%20");
                }
                ((LessonLEIRolePlayItem) lessonSectionItem).setCover(StringUtil.replaceNull(cover));
                ((LessonLEIRolePlayItem) lessonSectionItem).setVideo(StringUtil.replaceNull(video));
                if(video != null && !video.trim().equals("")){
                    resourceMap.put(StringUtil.replaceNull(video), null);
                }
                if(cover != null && !cover.trim().equals("")){
                    resourceMap.put(StringUtil.replaceNull(cover), null);
                }
                // Both speaker lists always have two entries, in speaker order, and an entry may
                // be null when its attribute is absent.
                ArrayList<String> speakerNames = new ArrayList<String>();
                speakerNames.add(speaker1Name);
                speakerNames.add(speaker2Name);
                ((LessonLEIRolePlayItem) lessonSectionItem).setSpeakerNames(speakerNames);
                ArrayList<String> speakerImages = new ArrayList<String>();
                speakerImages.add(speaker1Image);
                speakerImages.add(speaker2Image);
                if(speaker1Image != null && !speaker1Image.trim().equals("")){
                    resourceMap.put(StringUtil.replaceNull(speaker1Image), null);
                }
                if(speaker2Image != null && !speaker2Image.trim().equals("")){
                    resourceMap.put(StringUtil.replaceNull(speaker2Image), null);
                }
                ((LessonLEIRolePlayItem) lessonSectionItem).setSpeakerImages(speakerImages);
            }else if(parentElementName != null && parentElementName.equals("roleplay")
                    && currentElementName != null && currentElementName.equals("dialog")){
                // Each dialog appends an empty LessonLEIRolePlayDialog. Its children fill the last
                // entry in endElement.
                ArrayList<LessonLEIRolePlayDialog> lessonLEIRolePlayDialogs = ((LessonLEIRolePlayItem) lessonSectionItem).getSpeakerDialogs();
                if (lessonLEIRolePlayDialogs == null) {
                    lessonLEIRolePlayDialogs = new ArrayList<LessonLEIRolePlayDialog>();
                    ((LessonLEIRolePlayItem) lessonSectionItem).setSpeakerDialogs(lessonLEIRolePlayDialogs);
                }
                LessonLEIRolePlayDialog lessonLEIRolePlayDialog = new LessonLEIRolePlayDialog();
                lessonLEIRolePlayDialogs.add(lessonLEIRolePlayDialog);
            }else if(currentElementName != null&& currentElementName.equals("audiotext")){
                lessonSectionItem = new LessonLEIAudioTextItem();
            }else if(parentElementName != null && parentElementName.equals("audiotext")
                    && currentElementName != null&& currentElementName.equals("subaudiotext")){
                // Each subaudiotext appends an entry carrying its cleaned audio path. It also
                // starts a fresh transcript buffer, which collects the entry's text until the
                // element ends.
                ArrayList<LessonLEIAudioText> lessonLEIAudioTexts = ((LessonLEIAudioTextItem) lessonSectionItem).getAudioTexts();
                if(lessonLEIAudioTexts == null){
                    lessonLEIAudioTexts = new ArrayList<LessonLEIAudioText>();
                    ((LessonLEIAudioTextItem) lessonSectionItem).setAudioTexts(lessonLEIAudioTexts);
                }
                LessonLEIAudioText lessonLEIAudioText = new LessonLEIAudioText();
                String audio = attributes.getValue("audiofile");
                // clearnMediaPath expects a non-null path, so the audiofile attribute is expected
                // here.
                audio = clearnMediaPath(audio);
                lessonLEIAudioText.setAudio(audio);
                lessonLEIAudioTexts.add(lessonLEIAudioText);
                if(audio != null && !audio.trim().equals("")){
                    resourceMap.put(StringUtil.replaceNull(audio), null);
                }
                if (mElementTranscriptCharacters != null) {
                    mElementTranscriptCharacters.delete(0, mElementTranscriptCharacters.length());
                }else {
                    mElementTranscriptCharacters = new StringBuffer();
                }
            }else if(currentElementName != null&& currentElementName.equals("audresp")) {
                // audresp sets the section's recordCount from minutimes and falls back to 1. A
                // non-numeric value throws, and that ends the parse through the handlers in
                // parseCourse.
                lessonSectionItem = new LessonLEIAudioResponseItem();
                if (attributes.getIndex("minutimes") != -1) {
                    _page.recordCount = Integer.valueOf(attributes.getValue("minutimes"));
                }else{
                    _page.recordCount = 1;
                }
            }else if(parentElementName != null&& parentElementName.equals("audresp")
                    && currentElementName != null&& currentElementName.equals("audioresponse")){
                // Each audioresponse appends a response carrying its playback attribute. Its
                // children fill it in endElement.
                ArrayList<LessonLEIAudioResponse> lessonLEIAudioResponses = ((LessonLEIAudioResponseItem) lessonSectionItem).getResponses();
                if(lessonLEIAudioResponses == null){
                    lessonLEIAudioResponses = new ArrayList<LessonLEIAudioResponse>();
                    ((LessonLEIAudioResponseItem) lessonSectionItem).setResponses(lessonLEIAudioResponses);
                }
                String playback = attributes.getValue("playback");
                LessonLEIAudioResponse lessonLEIAudioResponse = new LessonLEIAudioResponse();
                lessonLEIAudioResponse.setPlayback(playback);
                lessonLEIAudioResponses.add(lessonLEIAudioResponse);
            }else if(currentElementName != null && currentElementName.equals("reading")){
                // reading, a transcript under f_video, f_audio or dialog, and f_text each open a
                // fresh transcript buffer, and the branch that ends the element sets it back to
                // null.
                if (mElementTranscriptCharacters != null) {
                    mElementTranscriptCharacters.delete(0,mElementTranscriptCharacters.length());
                }else {
                    mElementTranscriptCharacters = new StringBuffer();
                }
            }else if(parentElementName != null &&(parentElementName.equals("f_video") || parentElementName.equals("f_audio") || parentElementName.equals("dialog"))
                    && currentElementName != null&& currentElementName.equals("transcript")){
                if (mElementTranscriptCharacters != null) {
                    mElementTranscriptCharacters.delete(0,mElementTranscriptCharacters.length());
                }else {
                    mElementTranscriptCharacters = new StringBuffer();
                }
            }else if(currentElementName != null&& currentElementName.equals("f_text")){
                if (mElementTranscriptCharacters != null) {
                    mElementTranscriptCharacters.delete(0, mElementTranscriptCharacters.length());
                }else{
                    mElementTranscriptCharacters = new StringBuffer();
                }
            }
        }
    }

    /**
     * Applies the collected text to the item that matches the current and parent element names,
     * then pops the stack.
     */
    @Override
    public void endElement(String uri,String localName, String qName)throws SAXException {
        // Closes the inline tag that startElement opened in the transcript buffer.
        if (localName.equals("s") || localName.equals("i")) {
            mElementTranscriptCharacters.append("</" + localName + ">");
        }else{
            if (mParseStep == COURSE_PARSER_TYPE_CONTENT) {
                // Ends an inline glossary term by inserting its text, wrapped as " <u>term</u> ",
                // into the element text and into any open transcript buffer. For example the term
                // "verb" adds " <u>verb</u> ". It returns before the pop because the term was
                // never pushed.
                if (localName.equals("glossary")) {
                    mGlossaryElement = false;
                    if (mElementGlossary.length() > 0) {
                        mElementCharacters.append(" <u>");
                        mElementCharacters.append(mElementGlossary);
                        mElementCharacters.append("</u> ");
                        if (mElementTranscriptCharacters != null) {
                            mElementTranscriptCharacters.append(" <u>");
                            mElementTranscriptCharacters.append(mElementGlossary);
                            mElementTranscriptCharacters.append("</u> ");
                        }

                    }
                    // Emptied so the next term starts fresh. characters appends to this buffer
                    // without clearing it.
                    mElementGlossary.delete(0, mElementGlossary.length());
                    return;
                }else if (mElementTranscriptCharacters != null
                        && !localName.equals("transcript")
                        && !localName.equals("subaudiotext")
                        && !localName.equals("reading")
                        && !localName.equals("f_text")
                        && !localName.equals("direction")) {
                    // The </b> pairs with the <b> that startElement added. Elements that own the
                    // transcript buffer are excluded, because their opening marker was cleared
                    // away.
                    mElementTranscriptCharacters.append("</b>");
                }
            }
        }
        // Elements with no collected text change nothing and are only popped. Whitespace-only text
        // still counts as collected text.
        if (mElementCharacters.length() > 0) {
            String currentElementName = mElementArray
                    .get(mElementArray.size() - 1);
            String parentElementName = null;
            if (mElementArray.size() > 1) {
                parentElementName = mElementArray.get(mElementArray.size() - 2);
            }

            // In glossary mode, word sets the name and meaning sets the content of the last
            // Glossary added.
            if (mParseStep == COURSE_PARSER_TYPE_GLOSSARY) {
                if(currentElementName.equals("word")){
                    ArrayList<Glossary> glossaries = mStoreCourse.getCourse().getGlossaries();
                    Glossary glossary = glossaries.get(glossaries.size() -1);
                    glossary.setName(mElementCharacters.toString());
                }else if(currentElementName.equals("meaning")){
                    ArrayList<Glossary> glossaries = mStoreCourse.getCourse().getGlossaries();
                    Glossary glossary = glossaries.get(glossaries.size() -1);
                    glossary.setContent(mElementCharacters.toString());
                }
            } else {
                // Under thinkaboutit, title and question both set the text, so whichever ends
                // later wins.
                if(parentElementName != null && parentElementName.equals("thinkaboutit")){
                    if(currentElementName.equals("title") || currentElementName.equals("question")){
                        ((LessonThinkTextItem) lessonSectionItem).setText(mElementCharacters.toString());
                    }else if(currentElementName.equals("answer")){
                        ((LessonThinkTextItem) lessonSectionItem).setAnswer(mElementCharacters.toString());
                    }
                }else if(parentElementName != null && parentElementName.equals("f_audio")){
                    // f_audio children set the direction, the cover image, the audio file and the
                    // transcript. Media paths pass through clearnMediaPath before they are stored
                    // and recorded.
                    if(currentElementName.equals("direction")){
                        ((LessonLEIAudioItem) lessonSectionItem).setDirection(mElementCharacters.toString());
                    }else if(currentElementName.equals("audiopost")){
                        String cover = mElementCharacters.toString();
                        cover = clearnMediaPath(cover);
                        ((LessonLEIAudioItem) lessonSectionItem).setCover(StringUtil.replaceNull(cover));
                        if(cover != null && !cover.trim().equals("")){
                            resourceMap.put(StringUtil.replaceNull(cover), null);
                        }
                    }else if(currentElementName.equals("audiofile")){
                        String audio = mElementCharacters.toString();
                        audio = clearnMediaPath(audio);
                        if(audio != null && !audio.trim().equals("")){
                            resourceMap.put(StringUtil.replaceNull(audio), null);
                        }
                        ((LessonLEIAudioItem) lessonSectionItem).setAudio(StringUtil.replaceNull(audio));
                    }else if (currentElementName.equals("transcript")) {
                        // The transcript comes from the buffer rather than mElementCharacters, so
                        // text around inline markup is kept. Setting the buffer to null stops
                        // later text from being collected into it.
                        String elementTranscriptCharacters = cleanTranscriptCharacters(mElementTranscriptCharacters.toString()).trim();
                        ((LessonLEIAudioItem) lessonSectionItem).setTranscript(elementTranscriptCharacters);
                        mElementTranscriptCharacters = null;
                    }
                }else if(parentElementName != null && parentElementName.equals("f_video")){
                    // f_video children mirror the f_audio branch, with videopost for the cover and
                    // videofile for the video.
                    if(currentElementName.equals("direction")){
                        ((LessonLEIVideoItem) lessonSectionItem).setDirection(mElementCharacters.toString());
                    }else if(currentElementName.equals("videopost")){
                        String cover = mElementCharacters.toString();
                        cover = clearnMediaPath(cover);
                        ((LessonLEIVideoItem) lessonSectionItem).setCover(StringUtil.replaceNull(cover));
                        if(cover != null && !cover.trim().equals("")){
                            resourceMap.put(StringUtil.replaceNull(cover), null);
                        }
                    }else if(currentElementName.equals("videofile")){
                        String video = mElementCharacters.toString();
                        video = clearnMediaPath(video);
                        ((LessonLEIVideoItem)lessonSectionItem).setVideo(StringUtil.replaceNull(video));
                        if(video != null && !video.trim().equals("")){
                            resourceMap.put(StringUtil.replaceNull(video), null);
                        }
                    }else if(currentElementName.equals("transcript")){
                        String elementTranscriptCharacters = cleanTranscriptCharacters(mElementTranscriptCharacters.toString()).trim();
                        ((LessonLEIVideoItem) lessonSectionItem).setTranscript(elementTranscriptCharacters);
                        mElementTranscriptCharacters = null;
                    }
                }else if(parentElementName != null && parentElementName.equals("exer")){
                    // Every child of an exer works on the latest question, and each child resets
                    // the score to 2.
                    ArrayList<Question> tskQuestions = ((LessonLEIPracticeItem) lessonSectionItem)
                            .getTskQuestions();
                    Question question = tskQuestions.get(tskQuestions.size() - 1);
                    question.setScore(2);
                    if (currentElementName.equals("question")) {
                        question.setContent(mElementCharacters.toString());
                    }else if(currentElementName.equals("option")){
                        List<QuestionItem> items = question.getItems();
                        QuestionItem questionItem = items.get(items.size() - 1);
                        questionItem.setItemText(mElementCharacters.toString());
                        // The index is the option's 1-based position, so the third option gets 3.
                        questionItem.setIndex(items.size());
                    }else if(currentElementName.equals("answer")){
                        // Single-choice answer: "2" becomes "B".
                        if(question.getType() == 1) {
                            StringBuffer answer = new StringBuffer(mElementCharacters.toString());
                            question.setRightAnswer(optionNumberCharacters[Integer.parseInt(answer.toString().trim()) - 1]);
                        }else if(question.getType() == 2){
                            StringBuffer answer = new StringBuffer(mElementCharacters.toString());
                            String[] split = answer.toString().split(",");
                            StringBuffer newAnswer = new StringBuffer();
                            if(split.length > 1){
                                for(int i=0; i<split.length; i++){
                                    if(i == split.length - 1){
                                        newAnswer.append(optionNumberCharacters[Integer.parseInt(split[i].trim())-1]);
                                    }else {
                                        newAnswer.append(optionNumberCharacters[Integer.parseInt(split[i].trim())-1]+",");
                                    }
                                }
                            }else{
                                newAnswer = newAnswer.append(optionNumberCharacters[Integer.parseInt(split[0].trim()) - 1]);
                            }
                            question.setRightAnswer(newAnswer.toString());
                        }else{
                            String answer = mElementCharacters.toString();

                            String rightAnswer = question.getRightAnswer();
                            StringBuffer thisAnswer;
                            if (rightAnswer == null) {
                                thisAnswer = new StringBuffer(answer);
                            } else {
                                thisAnswer = new StringBuffer(rightAnswer.toString());
                                // An existing empty answer gets no leading separator.
                                if ("".equals(thisAnswer.toString())) {
                                    thisAnswer = thisAnswer.append(answer.replaceAll(";", " "));
                                } else {
                                    thisAnswer = thisAnswer.append(";"+ answer.replaceAll(";", " "));
                                }
                            }
                            question.setRightAnswer(thisAnswer.toString());
                        }
                    }
                }else if(parentElementName != null && parentElementName.equals("practice")
                        && currentElementName != null && currentElementName.equals("exer")){
                    // text directly inside an exer element is ignored
                }else if(parentElementName != null && parentElementName.equals("dialog")){
                    // dialog children fill the last dialog added by startElement.
                    ArrayList<LessonLEIRolePlayDialog> lessonLEIRolePlayDialogs = ((LessonLEIRolePlayItem) lessonSectionItem).getSpeakerDialogs();
                    LessonLEIRolePlayDialog lessonLEIRolePlayDialog = lessonLEIRolePlayDialogs.get(lessonLEIRolePlayDialogs.size() - 1);
                    if(currentElementName.equals("speakernum")){
                        // Speaker numbers are 1-based in the XML and stored 0-based, so "2"
                        // becomes 1.
                        lessonLEIRolePlayDialog.setSpeaker(Integer.valueOf(mElementCharacters.toString())-1);
                    }else if(currentElementName.equals("videofile")){
                        String video = mElementCharacters.toString();
                        video = clearnMediaPath(video);
                        // Spaces are encoded as %20 after path cleaning.
                        if(video != null   && video.indexOf(" ") != -1){
                            video = video.replace(" ", "%20");
                        }
                        lessonLEIRolePlayDialog.setVideo(video);
                        if(video != null && !video.trim().equals("")){
                            resourceMap.put(StringUtil.replaceNull(video), null);
                        }
                    }else if(currentElementName.equals("transcript")){
                        String elementTranscriptCharacters = cleanTranscriptCharacters(mElementTranscriptCharacters.toString()).trim();
                        lessonLEIRolePlayDialog.setTranscript(elementTranscriptCharacters);
                        mElementTranscriptCharacters = null;
                    }else if(currentElementName.equals("noblanks") || currentElementName.equals("withblanks")){
                        // noblanks and withblanks texts are appended to one list in document
                        // order, and the list is created on first use.
                        ArrayList<String> helpscripts = lessonLEIRolePlayDialog.getHelpscripts();
                        if(helpscripts == null){
                            helpscripts = new ArrayList<String>();
                            lessonLEIRolePlayDialog.setHelpscripts(helpscripts);
                        }
                        helpscripts.add(mElementCharacters.toString());
                    }else if(currentElementName.equals("seconds")){
                        // The stored duration is the parsed value minus 1, so "10" becomes 9.
                        lessonLEIRolePlayDialog.setDuration(Integer.valueOf(mElementCharacters.toString())-1);
                    }
                }else if(parentElementName != null && parentElementName.equals("audiotext")
                        && currentElementName != null&& currentElementName.equals("subaudiotext")){
                    // Ends the latest audio-text entry with its cleaned, trimmed transcript text
                    // and closes the buffer.
                    ArrayList<LessonLEIAudioText> lessonLEIAudioTexts = ((LessonLEIAudioTextItem) lessonSectionItem).getAudioTexts();
                    LessonLEIAudioText lessonLEIAudioText = lessonLEIAudioTexts.get(lessonLEIAudioTexts.size() - 1);
                    String elementTranscriptCharacters = cleanTranscriptCharacters(mElementTranscriptCharacters.toString()).trim();
                    lessonLEIAudioText.setText(elementTranscriptCharacters);
                    mElementTranscriptCharacters = null;
                }else if(parentElementName != null && parentElementName.equals("audioresponse")){
                    // audioresponse children fill the last response added by startElement.
                    ArrayList<LessonLEIAudioResponse> lessonLEIAudioResponses = ((LessonLEIAudioResponseItem) lessonSectionItem).getResponses();
                    LessonLEIAudioResponse lessonLEIAudioResponse = lessonLEIAudioResponses.get(lessonLEIAudioResponses.size()-1);
                    if(currentElementName.equals("direction")){
                        lessonLEIAudioResponse.setText(mElementCharacters.toString());
                    }else if(currentElementName.equals("audiofile")){
                        String audio = mElementCharacters.toString();
                        audio = clearnMediaPath(audio);
                        lessonLEIAudioResponse.setAudio(audio);
                        if(audio != null && !audio.trim().equals("")){
                            resourceMap.put(StringUtil.replaceNull(audio), null);
                        }
                    }else if(currentElementName.equals("model")){
                        String model = mElementCharacters.toString();
                        model = clearnMediaPath(model);
                        lessonLEIAudioResponse.setModel(model);
                    }else if(currentElementName.equals("prototype")){
                        // A prototype outside mPrototype is only logged. It is stored either way.
                        Matcher matcher = mPrototype.matcher(mElementCharacters.toString());
                        if(!matcher.matches()){
                            LogUtil.err(mElementCharacters.toString());
                        }
                        lessonLEIAudioResponse.setPrototype(mElementCharacters.toString());
                        // Type 0 turns spaces in the prototype into line breaks. This line handles
                        // a type that ended before the prototype, and the type branch below
                        // handles the reverse order.
                        if(lessonLEIAudioResponse.getType() == 0){
                            lessonLEIAudioResponse.setPrototype(lessonLEIAudioResponse.getPrototype().replaceAll(" ","\n"));
                        }
                    }else if(currentElementName.equals("type")){
                        String type = mElementCharacters.toString();
                        // A type that StringUtil.valid rejects defaults to 2.
                        lessonLEIAudioResponse.setType(StringUtil.valid(type) ? Integer.valueOf(type) : 2);
                        if(lessonLEIAudioResponse.getPrototype() != null && !"".equals(lessonLEIAudioResponse.getPrototype()) &&lessonLEIAudioResponse.getType() == 0){
                            lessonLEIAudioResponse.setPrototype(lessonLEIAudioResponse.getPrototype().replaceAll(" ","\n"));
                        }
                    }
                }else{
                    // Top-level text elements each replace lessonSectionItem, so parseCourse
                    // returns the last item completed.
                    if (currentElementName.equals("para_text") ) {
                        lessonSectionItem = new LessonPlainTextItem();
                        ((LessonPlainTextItem) lessonSectionItem).setText(mElementCharacters.toString());
                    } else if (currentElementName.equals("para_li")) {
                        // para_li text is split on "•", and each non-empty piece, after
                        // clearnMediaPath and trimming, is re-prefixed with "• ". For example "•
                        // one • two" yields ["• one", "• two"], and the empty piece before the
                        // first bullet is dropped.
                        String[] components = mElementCharacters.toString().split("•");
                        ArrayList<String> list = new ArrayList<String>();
                        for (int componentIndex = 0; componentIndex < components.length; componentIndex++) {
                            String component = components[componentIndex];
                            String listString = clearnMediaPath(component).trim();
                            if (listString.length() > 0) {
                                list.add("• " + listString);
                            }
                        }
                        lessonSectionItem = new LessonPlainTextItem();
                        ((LessonPlainTextItem) lessonSectionItem).setText("");
                        ((LessonPlainTextItem) lessonSectionItem)
                                .setList(list);
                    } else if (currentElementName.equals("diduknow")) {
                        lessonSectionItem = new LessonDidYouKnowTextItem();
                        ((LessonDidYouKnowTextItem) lessonSectionItem)
                                .setText(mElementCharacters.toString());
                    } else if (currentElementName.equals("example")) {
                        lessonSectionItem = new LessonExampleTextItem();
                        ((LessonExampleTextItem) lessonSectionItem)
                                .setText(mElementCharacters.toString());
                    } else if (currentElementName.equals("remember")) {
                        lessonSectionItem = new LessonRememberTextItem();
                        ((LessonRememberTextItem) lessonSectionItem)
                                .setText(mElementCharacters.toString());
                    } else if (currentElementName.equals("important")) {
                        lessonSectionItem = new LessonImportantTextItem();
                        ((LessonImportantTextItem) lessonSectionItem)
                                .setText(mElementCharacters.toString());
                    } else if(currentElementName.equals("f_text")){
                        // f_text keeps the raw buffer, including inline markup and surrounding
                        // whitespace, unlike reading, which is cleaned and trimmed.
                        lessonSectionItem = new LessonLEIPlainTextItem();
                        ((LessonLEIPlainTextItem) lessonSectionItem)
                                .setText(mElementTranscriptCharacters.toString());
                        mElementTranscriptCharacters = null;
                    }else if(currentElementName.equals("reading")){
                        lessonSectionItem = new LessonLEIReadingItem();
                        ((LessonLEIReadingItem) lessonSectionItem).setText(cleanTranscriptCharacters(mElementTranscriptCharacters.toString()).trim());
                        mElementTranscriptCharacters = null;
                    }
                }
            }
        }
        // Pops the name pushed by startElement.
        mElementArray.remove(mElementArray.size() - 1);
    }

    /**
     * Routes text to the glossary buffer inside an inline glossary term, and to the element buffer
     * otherwise. While a transcript buffer is open it also receives all non-glossary text, because
     * term text reaches it later through the " <u>" wrapping in endElement.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        String theString = new String(ch, start, length);
        if (!mGlossaryElement && mElementTranscriptCharacters != null) {
            mElementTranscriptCharacters.append(theString);
        }
        // Zero-length chunks are skipped.
        if (theString.length() > 0) {
            if (mGlossaryElement) {
                mElementGlossary.append(theString);
            } else {
                mElementCharacters.append(theString);
            }
        }
    }

    /**
     * Recoverable parse errors are swallowed so parsing continues.
     */
    public void error(SAXParseException e) throws SAXException {
    }

    /**
     * Repeats the edge stripping until the text neither starts nor ends with a tab or newline,
     * then replaces each line break followed by spaces or tabs with a plain newline. For example
     * "\n\t Hello\n   world\t\n" becomes " Hello\nworld", and callers trim the remaining outer
     * spaces.
     */
    private String cleanTranscriptCharacters(String characters) {
        StringBuffer theCharacters = new StringBuffer(characters);
        String theString = theCharacters.toString();
        while ((theString.endsWith("\n") || theString.endsWith("\t")) || (theString.startsWith("\n") || theString.startsWith("\t"))) {
            while (theString.endsWith("\t")){
                theCharacters.deleteCharAt(theCharacters.length() - 1);
                theString = theCharacters.toString();
            }
            while (theString.endsWith("\n")) {
                theCharacters.deleteCharAt(theCharacters.length() - 1);
                theString = theCharacters.toString();
            }
            while (theString.startsWith("\t")) {
                theCharacters.deleteCharAt(0);
                theString = theCharacters.toString();
            }
            while (theString.startsWith("\n")) {
                theCharacters.deleteCharAt(0);
                theString = theCharacters.toString();
            }
        }
        return theString.replaceAll("([\n\r])([ \t]+)", "\n");
    }
    /**
     * Keeps only the text after the first "video\" and otherwise after the first "image\". For
     * example "media\video\clip.mp4" becomes "clip.mp4", and a path containing neither is returned
     * unchanged. The path must be non-null.
     */
    private String clearnMediaPath(String mediaPath){
        String videoPath = "video\\";
        int location = mediaPath.indexOf(videoPath);
        if(location != -1){
            int start = (location + videoPath.length());
            int end = mediaPath.length();
            mediaPath = mediaPath.substring(start, end);
        }else{
            String imagePath = "image\\";
            location = mediaPath.indexOf(imagePath);
            if(location != -1){
                int start =(location + imagePath.length());
                int end = mediaPath.length();
                mediaPath = mediaPath.substring(start, end);
            }
        }
        return mediaPath;
    }

    // Keeps the parser from resolving external entities; parsers without these features keep their defaults
    private static void disableExternalEntities(SAXParserFactory saxParserFactory) {
        try {
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses glossary XML into mStoreCourse's course. Every exception is caught and passed to
     * errorLog, so glossaries added before a failure remain on the course.
     */
    public void parseXmlContent(StoreCourse storeCourse,String xmlContent) {
        mStoreCourse = storeCourse;
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true);
            disableExternalEntities(saxParserFactory);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            // The mode must be set before parse, because each callback branches on it.
            mParseStep = COURSE_PARSER_TYPE_GLOSSARY;
            if (mElementArray == null) {
                mElementArray = new ArrayList<String>();
            } else {
                mElementArray.clear();
            }
            mElementArray.clear();
            // The string is encoded as UTF-8 bytes for the parser's input stream.
            InputStream inputStream = new ByteArrayInputStream(xmlContent.getBytes("utf-8"));
            try {
                saxParser.parse(inputStream, this);
            }catch (SAXException e) {
                errorLog(e);
            }catch (IOException e) {
                errorLog(e);
            }catch(Exception e){
                errorLog(e);
            }finally {
                try {
                    inputStream.close();
                }catch (IOException e) {
                    errorLog(e);
                }
            }
        } catch (ParserConfigurationException e) {
            errorLog(e);
        }catch (SAXException e) {
            errorLog(e);
        }catch (IOException e) {
            errorLog(e);
        }
    }


    /**
     * Parses one section's content XML and returns the last item built. It returns null when no
     * item was completed or the parse failed before one was.
     */
    public LessonSectionItem parseCourse(LessonSection _page,String content) {
        // The section and its resource map are set before parsing because startElement and
        // endElement write into both.
        this._page = _page;
        resourceMap = _page.getResourceMap();
        // Cleared so an item from an earlier call is never returned.
        lessonSectionItem = null;
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setNamespaceAware(true);
            disableExternalEntities(saxParserFactory);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            mParseStep = COURSE_PARSER_TYPE_CONTENT;
            if (mElementArray == null) {
                mElementArray = new ArrayList<String>();
            } else {
                mElementArray.clear();
            }
            mElementArray.clear();
            InputStream inputStream = new ByteArrayInputStream(content.getBytes("utf-8"));
            try {
                saxParser.parse(inputStream, this);
            }catch (SAXException e) {
                errorLog(e);
            }catch (IOException e) {
                errorLog(e);
            }catch(Exception e){
                errorLog(e);
            }finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    errorLog(e);
                }
            }
        }catch (ParserConfigurationException e) {
            errorLog(e);
        }catch (SAXException e) {
            errorLog(e);
        }catch (IOException e) {
            errorLog(e);
        }
        return lessonSectionItem;
    }

    /**
     * Prints the exception's stack trace.
     */
    private void errorLog(Exception e){
        e.printStackTrace();
        StringBuffer errorMsg = new StringBuffer();
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        if(stackTraceElements != null){
            for(StackTraceElement element : stackTraceElements){
                errorMsg.append(element.toString());
            }
            if(mCurrentLesson != null && mCurrentLesson.getSections()!= null){
                LessonSection section = (LessonSection) mCurrentLesson.getSections().get(mCurrentLesson.getSections().size() -1 );
            }else{
                errorMsg.toString();
            }
        }
    }

    /**
     * Replaces the lesson's sections with a single section at index 0 that holds one empty
     * plain-text item and a fixed title.
     */
    private void filleWrongLesson(Lesson lesson) {
        LessonSection lessonSection = new LessonSection();
        lessonSection.setTitle("解析错误");
        lessonSection.setIndex(0);
        LessonPlainTextItem lessonSectionItem = new LessonPlainTextItem();
        lessonSectionItem.setText("");
        ArrayList<LessonSectionItem> lessonSectionItems = new ArrayList<LessonSectionItem>();
        lessonSectionItems.add(lessonSectionItem);
        lessonSection.setItems(lessonSectionItems);
        ArrayList<LessonSection> lessonSections = new ArrayList<LessonSection>();
        lessonSections.add(lessonSection);
        lesson.setSections(lessonSections);
    }

    /**
     * Replaces the course's glossaries with one entry whose name and content are the same fixed
     * text.
     */
    private void filleWrongGlossaries(Course course) {
        Glossary glossary = new Glossary();
        glossary.setName("解析错误");
        glossary.setContent("解析错误");
        ArrayList<Glossary> glossaries = new ArrayList<Glossary>();
        glossaries.add(glossary);
        course.setGlossaries(glossaries);
    }

    private void log(String exceptionMsg, String courseID, String lessonID) {
        HashMap<String,String> content = new HashMap<String,String>();
        content.put("error",
                String.format("courseID=%s；lessonID=%s。%s", courseID,lessonID,exceptionMsg));
    }

    public static void main(String[] args){
        System.out.print("test");
    }
}
