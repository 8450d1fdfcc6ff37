package app.game;

public final class MapperFactory {

    /**
     * Static factory for the paging object of a mapper
     *
     * @param   mapperNum mapper number
     * @return  mapper implementation, or null if unsupported
     */
    public final static DataSink create(int mapperNum) {

        // Create correct paging object
        switch(mapperNum) {

            case 0x00: //  NROM
                return new RomPageMapper0();
            case 0x03: //  CNROM
                return new CnromMapper();
            case 0x02: //  UNROM
                return new UxromMapper();
            // Any other number, including a negative one, yields null, so callers must check the
            // result before use.
            default:
                System.err.println("unsupport rom!");
                return null;
        }
    }

}
