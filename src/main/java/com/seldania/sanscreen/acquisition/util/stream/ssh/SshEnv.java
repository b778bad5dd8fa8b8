/*
 * Converts SSH commands and their results to and from byte streams for BaseEnv. A request is a
 * single UTF-8 line of command text. A response is either plain bytes, taken whole as stdout, or a
 * wrapped form: a summary line with the exit status and byte ranges, followed by stdout and stderr
 * sections between ASCII header and footer markers. writeResult produces the wrapped form, and
 * createResponse finds the sections through the summary ranges, counted from just after the
 * summary line, rather than by scanning for the markers.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;
import com.seldania.sanscreen.acquisition.util.stream.BaseEnv;
import com.seldania.sanscreen.acquisition.util.stream.ByteLine;
import com.seldania.sanscreen.acquisition.util.stream.ByteLineReader;
import com.seldania.sanscreen.acquisition.util.stream.ByteUtils;
import com.seldania.sanscreen.acquisition.util.stream.ExecResult;
import com.seldania.sanscreen.acquisition.util.stream.FileChannelInputSource;
import com.seldania.sanscreen.acquisition.util.stream.FileChannelInputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class SshEnv extends BaseEnv<String, ExecResult> {
    
    // =========================================================================
    // Constants
    // =========================================================================

    private static final PrefixLogger logger = PrefixLogger.getLogger(SshEnv.class);

    // The stdout header has the following format:
    // <<< STDOUT >>><CR><LF>
    // [stdout]
    // <CR><LF><<< STDOUTEND >>><CR><LF>
    public static final byte[]  STDOUT_HEADER = ByteUtils.getBytes("<<< STDOUT >>>");
    
    // The stdout footer has the following format:
    // <<< STDOUTEND >>>
    public static final byte[]  STDOUT_FOOTER = ByteUtils.getBytes("<<< STDOUTEND >>>");
    
    // The stderr header has the following format:
    // <<< STDERR >>><CR><LF>
    // [stderr]
    // <CR><LF><<< STDERREND >>>
    public static final byte[]  STDERR_HEADER = ByteUtils.getBytes("<<< STDERR >>>");
    
    // The stderr footer has the following format:
    // <<< STDERREND >>>
    public static final byte[]  STDERR_FOOTER = ByteUtils.getBytes("<<< STDERREND >>>");
    
    // The summary has the following format:
    // <<< SUMMARY STATUS=[status] STDOUT=[stdoutStart]-[stdoutEnd] STDERR=[stderrStart]-[stderrEnd] >>>
    public static final byte[]  SUMMARY_PREFIX = ByteUtils.getBytes("<<< SUMMARY ");
    /**
     * Summary tokens have the form NAME=value and are separated by single spaces.
     */
    public static final byte[]  SUMMARY_STATUS = ByteUtils.getBytes("STATUS=");
    public static final byte[]  SUMMARY_STDOUT = ByteUtils.getBytes("STDOUT=");
    public static final byte[]  SUMMARY_STDERR = ByteUtils.getBytes("STDERR=");
    public static final byte[]  SUMMARY_SUFFIX = ByteUtils.getBytes(" >>>");        

    // =========================================================================
    // Methods
    // =========================================================================

    @Override
    public Comparator<String> getRequestComparator() {
        return Comparator.naturalOrder();
    }
    
    @Override
    public String createRequest(FileChannelInputStream in) throws IOException {
        // An empty input yields zero lines and is rejected just like input with several lines; a
        // command with a line break in it cannot be read back.
        List<String> lines = IOUtils.readLines(in, StandardCharsets.UTF_8);
        if (lines.size() == 1) {
            return lines.get(0);
        } else {
            throw new IOException("Unexpected number of lines: " + lines.size());
        }
    }

    @Override
    public ExecResult createResponse(FileChannelInputStream in) throws IOException {        
        
        // Check if response wrapped by wrapper env
        ByteLineReader reader = new ByteLineReader(in, 512, StandardCharsets.US_ASCII);
        // The reader reuses this line object, so it holds the first line once readLine returns.
        ByteLine line = reader.getLine();
        // Output whose first line is not a summary is returned whole as stdout, with no stderr and
        // exit status 0.
        if (!reader.readLine() || !line.startsWith(SUMMARY_PREFIX) || !line.endsWith(SUMMARY_SUFFIX)) {
            // Not a wrapper env
            return new ExecResult(
                    new FileChannelInputSource(in.getChannel(), in.getOffset(), in.getSize()),
                    in.getSize());
        }
        // Section offsets in the summary are counted from the end of this line, terminator
        // included.
        int summaryLen = line.totalLength(); 
        
        // Parse indexes and status
        String[] tokens = StringUtils.split(line.toString(), ' ');
        assert tokens != null;
        // A section missing from the summary keeps the range 0-0 and becomes a zero-length source.
        long stdoutStart = 0;
        long stdoutEnd = 0;
        long stderrStart = 0;
        long stderrEnd = 0;
        int exitStatus = 0;  

        // Tokens such as the opening and closing markers have no equals sign and are skipped.
        for (String token : tokens) {
            int equalsIndex = token.indexOf('=');
            if (equalsIndex > 0) {
                String type = token.substring(0, equalsIndex);
                if (type.startsWith("STD")) {
                    // The last dash separates start from end, so STDOUT=16-116 gives 16 and 116.
                    int dashIndex = token.lastIndexOf('-');
                    // A token with no dash, or with the dash before the equals sign, is skipped
                    // with a warning.
                    if (dashIndex <= 0 || equalsIndex > dashIndex) {
                        logger.warn("Unexpected SSH result token: " + token);
                        continue;
                    }
                    // Digits that do not parse throw NumberFormatException out of this method.
                    long startOffset = Long.parseLong(token.substring(equalsIndex + 1, dashIndex));
                    long endOffset = Long.parseLong(token.substring(dashIndex + 1));                    
                    switch(type) {
                        case "STDOUT": stdoutStart = startOffset; stdoutEnd = endOffset; break;
                        case "STDERR": stderrStart = startOffset; stderrEnd = endOffset; break;
                        default:       logger.error("Unknown index type: " + type); break;
                    }
                } else if (type.equals("STATUS")) {
                    exitStatus = Integer.parseInt(token.substring(equalsIndex + 1));
                }
            }
        }      
        
        // Create result
        return new ExecResult(
                FileChannelInputSource.createInputSource(in.getChannel(), 
                        in.getOffset() + summaryLen + stdoutStart, stdoutEnd - stdoutStart),
                stdoutEnd - stdoutStart,
                FileChannelInputSource.createInputSource(in.getChannel(), 
                        in.getOffset() + summaryLen + stderrStart, stderrEnd - stderrStart),
                stderrEnd - stderrStart,
                exitStatus);
    }

    @Override
    public void writeRequest(String request, OutputStream out) throws IOException {
        writeCommand(request, out);
    }
    
    
    @Override
    public boolean writeResponse(ExecResult response, OutputStream out) throws IOException {
        writeResult(response, out);
        // The result is written in the wrapped form, and the method returns false in every case.
        return false;
    }
    
    // =========================================================================
    // Other Methods
    // =========================================================================    
    
    
    public static void writeCommand(String command, OutputStream out) throws IOException {
        // No line terminator is written, so createRequest reads back exactly one line.
        out.write(command.getBytes(StandardCharsets.UTF_8));
    }
    
    public static void writeResult(ExecResult result, OutputStream out) 
                    throws IOException {
        // Calc positions
        long stdoutStart = STDOUT_HEADER.length + ByteUtils.CR_LF.length;
        // With the 14-byte stdout header and a two-byte CR LF, stdout starts at 16; 100 bytes of
        // stdout end at 116.
        long stdoutEnd = stdoutStart + result.getOutSize();
        // Skips the CR LF, the 17-byte stdout footer, CR LF, the 14-byte stderr header and CR LF,
        // so stdout ending at 116 puts stderr at 153.
        long stderrStart = stdoutEnd + ByteUtils.CR_LF.length + STDOUT_FOOTER.length + ByteUtils.CR_LF.length +
                STDERR_HEADER.length + ByteUtils.CR_LF.length;
        long stderrEnd = stderrStart + result.getErrSize();
        
        // Write summary
        out.write(SUMMARY_PREFIX);
        out.write(SUMMARY_STATUS);
        out.write(ByteUtils.getBytes("" + result.getExitStatus()));
        out.write(' ');
        out.write(SUMMARY_STDOUT);
        out.write(ByteUtils.getBytes("" + stdoutStart + '-' + stdoutEnd));
        out.write(' ');
        out.write(SUMMARY_STDERR);
        out.write(ByteUtils.getBytes("" + stderrStart + '-' + stderrEnd));
        // The CR LF written next ends the summary line and counts as part of its length on
        // reading.
        out.write(SUMMARY_SUFFIX);
        
        // Write stdout
        out.write(ByteUtils.CR_LF);
        out.write(STDOUT_HEADER);
        out.write(ByteUtils.CR_LF);
        // The sizes used in the summary must match the bytes the streams actually yield, or the
        // offsets in the summary will be wrong.
        if (result.getOutSize() > 0) {
            IOUtils.copyLarge(result.getOut().openStream(), out);
        }
        out.write(ByteUtils.CR_LF);
        out.write(STDOUT_FOOTER);
        out.write(ByteUtils.CR_LF);
        out.write(STDERR_HEADER);
        out.write(ByteUtils.CR_LF);
        
        // Write stderr
        if (result.getErrSize() > 0) {
            IOUtils.copyLarge(result.getErr().openStream(), out);
        }
        out.write(ByteUtils.CR_LF);
        // No line break follows the stderr footer.
        out.write(STDERR_FOOTER);
    }   
}
