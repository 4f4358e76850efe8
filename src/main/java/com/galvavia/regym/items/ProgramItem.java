/*
 * Mutable holder for one program's id, name, short and full descriptions, position and picture,
 * all kept as strings. The constructor sets every field, and each getter or setter reads or
 * replaces one field with no checks or conversion.
 */
package com.galvavia.regym.items;

public class ProgramItem {

    /**
     * These empty-string initial values are always overwritten, because the only constructor
     * assigns all six fields; passing null stores null.
     */
    private String program_id = "";
    private String program_name = "";
    private String program_description_short = "";
    private String program_description_full = "";
    /**
     * Position and picture are stored as plain strings; nothing here parses or validates them.
     */
    private String programPosition = "" ;
    private String programPicture = "";


    /**
     * Arguments are positional and all String, so swapping two of them still compiles and silently
     * stores values in the wrong fields.
     */
    public ProgramItem(String _program_id, String _program_name, String _program_description_short, String _program_description_full, String _programPosition, String _programPicture) {
        program_id =_program_id;
        program_name =_program_name;
        program_description_short =_program_description_short;
        program_description_full =_program_description_full;
        programPosition =_programPosition;
        programPicture =_programPicture;
    }

    public String getProgram_id() {
        return program_id;
    }

    public void setProgram_id(String program_id) {
        this.program_id = program_id;
    }

    public String getProgram_name() {
        return program_name;
    }

    public void setProgram_name(String program_name) {
        this.program_name = program_name;
    }

    public String getProgram_description_short() {
        return program_description_short;
    }

    public void setProgram_description_short(String program_description_short) {
        this.program_description_short = program_description_short;
    }

    public String getProgram_description_full() {
        return program_description_full;
    }

    public void setProgram_description_full(String program_description_full) {
        this.program_description_full = program_description_full;
    }

    public String getProgramPosition() {
        return programPosition;
    }

    public void setProgramPosition(String programPosition) {
        this.programPosition = programPosition;
    }

    public String getProgramPicture() {
        return programPicture;
    }

    public void setProgramPicture(String programPicture) {
        this.programPicture = programPicture;
    }
}
