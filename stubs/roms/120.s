; Stand-in game 120 for the download server, CNROM (mapper 3) with one 16 KB PRG page and four
; 8 KB CHR pages. xa65 syntax, assembled with
;   xa -o 120.nes 120.s
; Tile 1 of each CHR page has as many bars as the page number plus one, in its own colour; A
; switches to the next CHR page.
        .byt "NES", $1a, 1, 4, $30, 0, 0, 0, 0, 0, 0, 0, 0, 0

        * = $c000
#include "../../src/main/resources/nes.inc"

bank    = $12

main    jsr show
loop    jmp loop

frame   lda pressed
        bpl done
        inc bank
        lda bank
        and #3
        tax
        sta banks,x     ; the written value matches the ROM byte
done    rts

banks   .byt 0, 1, 2, 3
palette .byt $0f, $16, $2a, $28, $0f, $30, $30, $30, $0f, $30, $30, $30, $0f, $30, $30, $30
        .byt $0f, $30, $30, $30, $0f, $30, $30, $30, $0f, $30, $30, $30, $0f, $30, $30, $30

        .dsb $fffa-*, $ff
        .word nmi, reset, irq

        ; CHR pages, tile 1 in colour 1, 2, 3 and 1
        .dsb 16, 0
        .byt $18, $18, $18, $18, $18, $18, $18, 0, 0, 0, 0, 0, 0, 0, 0, 0
        .dsb 8192-32, 0
        .dsb 16, 0
        .byt 0, 0, 0, 0, 0, 0, 0, 0, $66, $66, $66, $66, $66, $66, $66, 0
        .dsb 8192-32, 0
        .dsb 16, 0
        .byt $db, $db, $db, $db, $db, $db, $db, 0, $db, $db, $db, $db, $db, $db, $db, 0
        .dsb 8192-32, 0
        .dsb 16, 0
        .byt $aa, $aa, $aa, $aa, $aa, $aa, $aa, 0, 0, 0, 0, 0, 0, 0, 0, 0
        .dsb 8192-32, 0
